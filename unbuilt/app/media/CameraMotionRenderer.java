/*
 * A renderer that accepts only the "application/x-camera-motion" format and reads its samples
 * through a one-slot buffer. It decodes each 16-byte sample into three float rotation values.
 * Samples earlier than the last reset position are skipped. A listener set through handleMessage
 * is notified of motion, and it is reset on disable and on each position reset.
 */
package app.media;

import androidx.media3.common.Format;

import common.ByteReader;
import common.Constants;
import common.FormatSlot;

import decoder.SampleBuffer;

import player.AbstractRenderer;
import player.MotionListener;

import java.nio.ByteBuffer;

public final class CameraMotionRenderer extends AbstractRenderer {
    public final SampleBuffer buffer = new SampleBuffer(1);
    public final ByteReader scratch = new ByteReader();
    /**
     * Set to Long.MIN_VALUE on a position reset, so the next render call always reads at least one
     * sample.
     */
    public long lastSampleTimeUs;
    public MotionListener cameraMotionListener;

    public CameraMotionRenderer() {
        super(6);
    }

    @Override
    public String getName() {
        return "CameraMotionRenderer";
    }

    @Override
    public int supportsFormat(Format format) {
        // Any other MIME type gets capabilities built from all zeros.
        if ("application/x-camera-motion".equals(format.n)) {
            return AbstractRenderer.createCapabilities(4, 0, 0, 0);
        }
        return AbstractRenderer.createCapabilities(0, 0, 0, 0);
    }

    @Override
    public boolean isEnded() {
        return hasReadStreamToEnd();
    }

    @Override
    public boolean isReady() {
        // Reports ready at all times, so readiness never depends on buffered samples.
        return true;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == 8) {
            cameraMotionListener = (MotionListener) message;
        }
    }

    @Override
    public void onDisable() {
        if (cameraMotionListener != null) {
            cameraMotionListener.onReset();
        }
    }

    @Override
    public void onPositionReset(long positionUs, boolean joining, boolean linearPreviousPeriod) {
        lastSampleTimeUs = Long.MIN_VALUE;
        if (cameraMotionListener != null) {
            cameraMotionListener.onReset();
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Keep reading camera motion samples while the requested playback position is ahead of them.
        while (!hasReadStreamToEnd() && lastSampleTimeUs < positionUs + 100000L) {
            buffer.clear();
            FormatSlot formatHolder = this.formatHolder;
            formatHolder.clear();
            // Reading ends for this call when readSource returns anything other than -4, or when
            // the buffer carries flag 4. Either case returns without notifying the listener.
            if (readSource(formatHolder, buffer, 0) != -4 || buffer.hasFlag(4)) {
                return;
            }
            lastSampleTimeUs = buffer.timeUs;
            // Samples before the reset position only advance lastSampleTimeUs and are not passed
            // to the listener.
            boolean sampleIsPending = lastSampleTimeUs < lastResetPositionUs;
            if (cameraMotionListener != null && !sampleIsPending) {
                buffer.flip();

                // Camera motion buffers contain a reserved word followed by three float rotations.
                ByteBuffer motionData = buffer.data;
                String constantText = Constants.TEXT;
                float[] rotation = null;
                // A sample of any other size produces no rotation and no callback.
                if (motionData.remaining() == 16) {
                    scratch.reset(motionData.array(), motionData.limit());
                    // Ignore the reserved sample word.
                    scratch.setPosition(motionData.arrayOffset() + 4);
                    rotation = new float[3];
                    for (int i = 0; i < 3; i++) {
                        // Float.intBitsToFloat reinterprets each int's bits as a float instead of
                        // converting its numeric value.
                        rotation[i] = Float.intBitsToFloat(scratch.readInt());
                    }
                }

                if (rotation != null) {
                    cameraMotionListener.onMotion();
                }
            }
        }
    }
}
