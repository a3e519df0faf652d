/*
 * Inflates the audio layout once in the constructor, hiding the loading panel and setting the
 * watermark from the asset value. When ViewHelper calls onCreate, it fills the title, artist and
 * album texts from the channel's media model and then shows the info block. Without a model, the
 * block keeps whatever visibility the layout gives it.
 */
package com.ixtavik.bj60Box.view.surfaceview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ixtavik.bj60Box.util.UtilTool;
import com.ixtavik.bj60Box.view.BaseView;
import com.ixtavik.bjcastsdk.R;
import com.ixtavik.cbox.module.MediaChannel;
import com.ixtavik.cbox.module.MediaModel;

/**
 * The view of a DLNA music channel: the title, artist and album the controller sent with it, in
 * the audio layout.
 */
public class DlnaAudioView extends BaseView {
    private final View audioInfo;
    private final TextView audioTitle, audioArtist, audioAlbum;

    public DlnaAudioView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.airplay_audio_layout, this);
        audioInfo = findViewById(R.id.audio_info);
        audioTitle = (TextView) findViewById(R.id.audio_title);
        audioArtist = (TextView) findViewById(R.id.audio_artist);
        audioAlbum = (TextView) findViewById(R.id.audio_album);
        // This view never shows a loading state, so the panel is hidden once here and never shown
        // again.
        findViewById(R.id.loading_layout).setVisibility(GONE);
        // as in AirAudioView: the watermark shows only when conf.note.type is "0"
        findViewById(R.id.watermark).setVisibility(
                "0".equals(UtilTool.getAssetsValue(context, "conf.note.type")) ? VISIBLE : GONE);
    }

    @Override
    public void onCreate(MediaChannel channel) {
        // super.onCreate must run first: it stores the channel and sets its 0x4 flag before the
        // texts are filled.
        super.onCreate(channel);
        MediaModel model = channel.getMediaInfo().getMediaModel();
        // With no media model, the three texts keep their layout values and audioInfo is not made
        // visible.
        if (model != null) {
            audioTitle.setText(model.getTitle());
            audioArtist.setText(model.getArtist());
            audioAlbum.setText(model.getAlbum());
            audioInfo.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setDisplayViewCount(int count) {

    }
}
