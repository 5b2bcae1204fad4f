/*
 * Handler bound to one LoopView that maps message codes to view work: 1000 redraws it, 2000 runs
 * LoopView's smooth scroll, and 3000 reports the selected item, all on the handler's looper
 * thread.
 */
package com.fenbevia.datePicker;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

    final LoopView loopview;
    MessageHandler(LoopView loopview) {
        this.loopview = loopview;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(msg.what == 1000){
            loopview.invalidate();
        }
        if(msg.what == 2000){
            LoopView.smoothScroll(loopview);
        }else if(msg.what == 3000){
            loopview.itemSelected();
        }
        super.handleMessage(msg);
    }

}
