/*
 * Checks that a static start call sends an intent, that the service built from that intent records
 * from the microphone into the given path, and that stop plus destroy releases the recorder. The
 * test reads the service's private recorder field by reflection and checks its state through
 * Robolectric's MediaRecorder shadow.
 */
package viva.reader.classlive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** A voice comment is recorded from the microphone into the file the screen names, until it stops. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecordServiceTest {

	@Test
	public void recordsTheMicrophoneIntoTheNamedFileUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		String file = app.getCacheDir() + "/comment.mp3";
		MediaRecordService.start(app, file);
		// MediaRecordService.start only sends an intent, so the test takes the intent from the
		// application's started-service queue and builds the service from it.
		Intent started = shadowOf(app).getNextStartedService();
		// The startCommand arguments are flags 0 and start id 1.
		ServiceController<MediaRecordService> service = Robolectric.buildService(MediaRecordService.class, started).create()
				.startCommand(0, 1);

		// Read by reflection, so renaming the recorder field breaks this test.
		MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
		// Recording has already begun after the start command, with no further call.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertEquals(file, shadowOf(recorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());

		MediaRecordService.stop(app);
		service.destroy();
		// After destroy the field is null, which shows the service lets go of the recorder.
		assertNull(ReflectionHelpers.getField(service.get(), "recorder"));
	}
}
