/*
 * Presents an audio media channel: the channel renders into a SurfaceView, EventBus events fill in
 * track text and cover art, and downloaded pictures are shown in an ImageView over the surface.
 * onCreate binds the channel, registers for events and, if the channel context still exists and is
 * not marked closed, adds the ImageView and starts a net-speed timer that feeds the loading text
 * through handleMessage. Download success or failure events show the picture or a failure image
 * and stop the timer, and a toggle event hides the picture and restarts the timer with the loading
 * layout. onDestroy unregisters from EventBus and updates the channel flag, and surface callbacks
 * hand the surface to the channel or clear it.
 */
package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavik.bj60Box.airplay.imp.AirplayAudioChannel;
import com.ixtavik.bj60Box.base.MediaChannelCtx;
import com.ixtavik.bj60Box.core.CastManager;
import com.ixtavik.bj60Box.event.CoverArtEvent;
import com.ixtavik.bj60Box.event.DownloadFailEvent;
import com.ixtavik.bj60Box.event.DownloadSucessEvent;
import com.ixtavik.bj60Box.event.TogglePictureEvent;
import com.ixtavik.bj60Box.event.TrackInfoEvent;
import com.ixtavik.bj60Box.timer.NetSpeedTimer;
import com.ixtavik.bj60Box.util.NetSpeed;
import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirAudioView extends BaseView implements SurfaceHolder.Callback, Handler.Callback{
    private static final String TAG = AirAudioView.class.getSimpleName();
    private MediaChannel channel;

    private View view;
    private SurfaceView surfaceView;

    private FrameLayout.LayoutParams surfaceParams;
    private TextView watermark;
    
    private LinearLayout audio_info;

    private ImageView audio_coverArt;
    private TextView audio_ablum, audio_artist, audio_title;
    /**
     * Created only in onCreate's open-channel branch, so the download and toggle handlers rely on
     * onCreate having reached it.
     */
    ImageView imageView;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView netSpeed;
    /**
     * Picture area size, read from imageView just before decoding and used as the decode limits.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Set by decodeOptionsFile when the image was larger than the picture area in either
     * dimension.
     */
    private boolean mIsScalBitmap = false;
    private NetSpeedTimer netSpeedTimer;   // 动态显示路由网速
    Context context;

    public AirAudioView(@NonNull Context context) {
        this(context, null);
    }

    public AirAudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirAudioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.airplay_audio_layout, this);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        surfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(surfaceParams);
        surfaceView.getHolder().addCallback(this);

        //watermark
        watermark = (TextView)findViewById(R.id.watermark);

        //audio info
        audio_info = (LinearLayout)view.findViewById(R.id.audio_info);
        audio_coverArt = (ImageView)view.findViewById(R.id.audio_coverArt);
        audio_ablum = (TextView)view.findViewById(R.id.audio_album);
        audio_artist = (TextView)view.findViewById(R.id.audio_artist);
        audio_title = (TextView)view.findViewById(R.id.audio_title);

        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
        progressBar = (ProgressBar) this.findViewById(R.id.loading);
        netSpeed = (TextView) this.findViewById(R.id.net_speed);
    }

    private void init(){
        setBackgroundColor(getResources().getColor(R.color.dev_back));
        setClipChildren(true);
    }

	@Override
	public MediaChannel getChannel() {
		return channel;
	}

	@Override
	public int getChannelId() {
		return channel.getChannelId();
	}

	@Override
	public void onCreate(MediaChannel channel) {
		this.channel = channel;

		EventBus.getDefault().register(this);
		// Flag value 0x4 is set here and 0x8 in onDestroy.
		CastManager.getMgr().updateChannelFlag(getChannelId(), 0x4);

		MediaChannelCtx ctx = CastManager.getMgr().getChannelCtxById(getChannelId());
		// A missing context or a set 0x2 mask bit tears the view down again right away, before the
		// ImageView and timer exist.
		if (ctx == null) {
			Log.e(TAG, "onCreate:");
			onDestroy();
		} else if ((ctx.getChannelMask() & 0x2) == 0x2) {// channel closed
			Log.i(TAG, "onCreate: channel has closed now channel:" + ctx.toString());
			onDestroy();
		} else {
			imageView = new ImageView(context);
			FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			textureParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(textureParams);
			addView(imageView);

            // The watermark shows only when the asset value for conf.note.type is exactly "0".
            if ("0".equals(UtilTool.getAssetsValue(context, "conf.note.type"))){
                watermark.setVisibility(View.VISIBLE);
            }else{
                watermark.setVisibility(View.GONE);
            }

			// The Handler routes timer messages to handleMessage on the looper of the thread that
			// runs onCreate.
			Handler handler = new Handler(this);
			netSpeedTimer = new NetSpeedTimer(context,new NetSpeed(),handler);
			netSpeedTimer.startSpeedTimer();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadSuccess(DownloadSucessEvent messageEvent){
		Log.i(TAG, "picture download success");
		// The size must be read before decoding, because decodeOptionsFile scales against these
		// fields.
		mScreenWidth = imageView.getWidth();mScreenHeight = imageView.getHeight();
		Bitmap bitmap = decodeOptionsFile(messageEvent.getPath());
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
		netSpeedTimer.stopSpeedTimer();

		// The downloaded file is deleted once decoded, so the path is not reused.
		File file = new File(messageEvent.getPath());
		file.delete();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownloadFail(DownloadFailEvent messageEvent){
		Log.e(TAG, "picture download fail.");
		mScreenWidth = imageView.getWidth();mScreenHeight = imageView.getHeight();
		imageView.setImageResource(R.drawable.fail_image);
		imageView.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
		netSpeedTimer.stopSpeedTimer();
		Toast.makeText(context, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void togglePicture(TogglePictureEvent messageEvent){
        Log.i(TAG, "toggle picture.");
        imageView.setVisibility(GONE);
        netSpeedTimer.startSpeedTimer();
        loadingLayout.setVisibility(VISIBLE);
    }

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
	 * size from the rounded larger overflow ratio. Returns null if either pass throws IOException.
	 */
	public Bitmap decodeOptionsFile(String path){
		Bitmap bitmap=null;
		try {
			File file = new File(path);
			//不去读图片，仅获取图片尺寸
			BitmapFactory.Options options=new BitmapFactory.Options();
			//如果设置为true，不获取图片，不分配内存，但会返回图片的高度宽度信息。
			options.inJustDecodeBounds=true;
			try (FileInputStream in = new FileInputStream(file)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int width_tmp = options.outWidth, height_tmp = options.outHeight;
			int scale=1;
			if(width_tmp>mScreenWidth || height_tmp>mScreenHeight){
				double widthFit = width_tmp * 1.0 / mScreenWidth;
				double heightFit = height_tmp * 1.0 / mScreenHeight;
				double fit = Math.max(widthFit, heightFit);
				// Example: 3840x2160 into 1920x1080 gives ratios 2.0 and 2.0 and a scale of 2;
				// 2500x1000 into 1920x1080 gives about 1.30, which rounds to 1 and decodes at full
				// size.
				scale = (int)(fit + 0.5);
				mIsScalBitmap = true;
			}else {
				scale = 1;
				mIsScalBitmap = false;
			}
			try (FileInputStream in = new FileInputStream(file)) {
				if(scale==1){
					bitmap=BitmapFactory.decodeStream(in);
				}
				else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize=scale;
					bitmap=BitmapFactory.decodeStream(in, null, opts);
				}
			}
		} catch (IOException e) {
		}
		return bitmap;
	}

	@Override
	public void setDisplayViewCount(int count) {

	}

	@Override
	public void onDestroy() {
		// Also reached from onCreate's failure branches, which is why the timer is null-checked
		// below.
		EventBus.getDefault().unregister(this);
		CastManager.getMgr().updateChannelFlag(getChannelId(), 0x8);
		destroyDrawingCache();
		if (netSpeedTimer != null) {
			netSpeedTimer.stopSpeedTimer();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		getChannel().setSurface(holder.getSurface());
		// For an AirplayAudioChannel, the loading layout is hidden and the channel is told the
		// view exists only after the surface has been set.
		if (channel instanceof AirplayAudioChannel) {
			loadingLayout.setVisibility(GONE);
			((AirplayAudioChannel) channel).viewCreated();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface is detached so the channel stops drawing into a destroyed surface.
		if(getChannel() != null) {
			getChannel().setSurface(null);
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onTrackInfoEvent(TrackInfoEvent event) {
        // Events for other channels are ignored; the info block becomes visible on the first
        // matching event.
        if (getChannelId() == event.getChannelID()) {
            audio_info.setVisibility(VISIBLE);
            audio_title.setText(event.getTitle());
            audio_artist.setText(event.getArtist());
            audio_ablum.setText(event.getAlbum());
            Log.i(TAG, event.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverArtEvent(CoverArtEvent event){
        if(channel.getChannelId() == event.getChannelID()){
            // The cover bytes are shown as is, and a blurred copy becomes the surface background.
            Bitmap bitmap = BitmapFactory.decodeByteArray(event.getBuffer(), 0 , event.getLen());
            audio_coverArt.setImageBitmap(bitmap);
            Bitmap bitmapBlur = UtilTool.blur(context, bitmap, 2, 25.0F);
            Drawable bitmapDrawable = new BitmapDrawable(bitmapBlur);
            surfaceView.setBackground(bitmapDrawable);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            // 显示网速
            case NetSpeedTimer.NET_SPEED_MSG:
				// For this message, NetSpeedTimer puts the text to display in msg.obj.
				String speed =(String )msg.obj;
                netSpeed.setText(speed);
                break;
            default:
                break;
        }
        return false;
    }
}
