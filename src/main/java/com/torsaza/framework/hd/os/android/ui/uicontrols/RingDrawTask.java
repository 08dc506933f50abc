package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * Draw loop of RingView: while running, moves the progress sweep towards value percent of the
 * ring and asks the view's handler to draw each step.
 */
class RingDrawTask implements Runnable {
    private final RingView view;

    RingDrawTask(RingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (view.running) {
            int target = view.value * 360 / 100;
            if (view.progress != target) {
                view.progress = view.progress < target ? Math.min(target, view.progress + 4) : Math.max(target, view.progress - 4);
                view.handler.sendMessage(view.handler.obtainMessage(1, view.progress));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
