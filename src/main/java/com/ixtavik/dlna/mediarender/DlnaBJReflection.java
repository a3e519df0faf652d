package com.ixtavik.dlna.mediarender;

/**
 * Where the native UPnP stack hands in each action a controller invokes on the renderer. The stack
 * calls the static entry on its own thread; the action goes on to the listener that
 * DlnaMediaRenderModule sets before the stack starts.
 */
public class DlnaBJReflection {

    /**
     * cmd is one of the renderer commands (256 SetAVTransportURI ... 262 mute), value and data its
     * arguments, clientId the controller that sent it.
     */
    public interface ActionInvokeListener {
        void onActionInvoke(int cmd, String value, String data, String clientId);
    }

    private static volatile ActionInvokeListener listener;

    public static void setActionInvokeListener(ActionInvokeListener actionInvokeListener) {
        listener = actionInvokeListener;
    }

    /**
     * Called by the native stack with each action. An action that arrives while no listener is set
     * is dropped.
     */
    public static void invokeAction(int cmd, String value, String data, String clientId) {
        ActionInvokeListener current = listener;
        if (current != null) {
            current.onActionInvoke(cmd, value, data, clientId);
        }
    }
}
