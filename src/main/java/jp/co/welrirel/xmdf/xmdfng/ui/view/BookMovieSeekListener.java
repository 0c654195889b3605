/*
 * Turns SeekBar gestures into playback control on a shared BookMovieController, reading and
 * writing its started, paused and dragging flags directly. A touch start sets dragging and drops
 * queued what-2 messages from the controller's handler. A progress change made by the user pauses
 * playback if it is running, then seeks in proportion to the bar. Touch release resumes playback
 * only if this listener paused it, clears dragging and schedules progress refresh again.
 * Exceptions go to the controller's reportException instead of propagating.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.SeekBar;

class BookMovieSeekListener implements SeekBar.OnSeekBarChangeListener{
	private final BookMovieController controller;
	
	BookMovieSeekListener(BookMovieController controller) {
		this.controller = controller;
	}
	
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		try{
			controller.started = true;
			// started is set even for programmatic progress updates, but only user drags seek or
			// pause.
			if (!fromuser) {
				return;
			}
			
			if (controller.mediaPlayer.isPlaying()){
				controller.paused = true;
				controller.mediaPlayer.pause();
				controller.playTimer.pause();
				controller.updatePlayPauseButton();
			}
			long duration = controller.mediaPlayer.getDuration();
			// Progress runs on a 0–1000 scale: with a duration of 120000 ms and progress 250, the
			// target is 120000*250/1000 = 30000 ms. The long math keeps duration*progress from
			// overflowing int.
			long newposition = (duration * progress) / 1000L;
			
			controller.mediaPlayer.seekTo( (int) newposition );
			
			// The listener is told when the bar is at its end or the player already reports a
			// position at or past the duration.
			if(controller.controllerListener != null && (1000 <= progress || 
					controller.mediaPlayer.getDuration() <= controller.mediaPlayer.getCurrentPosition())){
				controller.controllerListener.onStateChanged();
			}
			
			if (controller.currentTimeText != null){
				controller.currentTimeText.setText(controller.formatTime((int)newposition));
			}
			
			controller.timeText.setText(controller.formatTime((int)newposition) + "／" 
					+ controller.formatTime((int)duration ));
		} catch (Exception e){
			controller.reportException(e);
		}
	}

	public void onStartTrackingTouch(SeekBar bar) {
		controller.dragging = true;
		
		// Queued what-2 messages on the controller's handler are removed for as long as the user
		// holds the thumb.
		controller.handler.removeMessages(2);
	}

	
	public void onStopTrackingTouch(SeekBar bar) {
		try{
			// A video that was already paused before the drag is left paused, since paused is only
			// set by onProgressChanged.
			if (controller.paused){
				controller.paused = false;
				controller.playTimer.resume();
				controller.mediaPlayer.start();
				controller.startPlayback();
			}
			
			controller.dragging = false;
			controller.updateProgress();
			controller.refreshProgressDelayed();
		} catch (Exception e){
			controller.reportException(e);
		}
	}
}
