/*
 * Forwards Android data-set change callbacks to the given Widget's onDataChanged.
 */
package app.data;

import android.database.DataSetObserver;

public class DataObserver extends DataSetObserver {

    public final Widget adapter;

    public DataObserver(Widget adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.onDataChanged();
    }
}
