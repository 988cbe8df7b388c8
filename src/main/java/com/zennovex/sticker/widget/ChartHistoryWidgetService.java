/*
 * Hands the widget's list a new StackRemoteViewsFactory, built from the Intent that carries the
 * widget id.
 */
package com.zennovex.sticker.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ChartHistoryWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this, intent);
    }
}
