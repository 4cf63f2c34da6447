/*
 * Keeps a ViewState whose cache feeds a Notifier that also gets this adapter as its Invalidator;
 * setData puts a model on that notifier and redraws the host.
 */
package app.data;

import rb.Notifier;
import sb.Renderer.Invalidator;
import tb.DataModel;
import wb.ViewState;
import yb.Cache;

public class DataAdapter implements Invalidator {

    public interface Host {
    }

    public Notifier notifier;
    public ViewState state;
    public Host host;


    public DataAdapter(Host host) {
        this.host = host;
        this.state = new ViewState();
        // Creates a cache only when the new ViewState lacks one, so the Notifier below never gets
        // a null cache.
        if (state.cache == null) {
            state.cache = new Cache();
        }
        this.notifier = state.notifier = new Notifier(state.cache, this);
    }

    /** Returns the state's cache, creating it first if it is missing. */
    public Cache getCache() {
        if (state.cache == null) {
            state.cache = new Cache();
        }
        return state.cache;
    }

    /** Update data and invalidate host. */
    public void setData(DataModel data) {
        state.notifier.model = data;
        // The host must be a Widget for this cast to succeed.
        if (host != null)
            ((Widget) host).invalidate();
    }

}
