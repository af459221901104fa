/*
 * Throttles captures: a frame the analyzer accepts gives OK. Any other frame gives DO at most once
 * every 3000 ms and HOLD in between. lastCaptureTime starts at 0, so the first rejected frame
 * gives DO.
 */
package jp.calvavo.thebcm.camera.auto;

public class CaptureGate {
    public CaptureGate(){
        lastCaptureTime = 0;
    }

    private long lastCaptureTime;

    public  CaptureResult.CaptureAction nextAction(boolean frameOk) {
        CaptureResult.CaptureAction retVal = CaptureResult.CaptureAction.OK;
        long current = System.currentTimeMillis();

        if(frameOk){
            retVal = CaptureResult.CaptureAction.OK;
        } else {
            long elapsed = current - lastCaptureTime;
            // After a DO at time t, a rejected frame at t+2000 gives HOLD and one at t+3001 gives
            // DO. OK frames never move the timer.
            if (elapsed > 3000) {
                retVal = CaptureResult.CaptureAction.DO;
                lastCaptureTime = current;
            } else {
                retVal = CaptureResult.CaptureAction.HOLD;
            }
        }

        return  retVal;

    }

}
