/*
 * Keeps a FrameLayout's hardware layer rebuilt after resizes. When the MenuDrawer flag allows
 * hardware layers, the constructors switch the view to a hardware layer. onSizeChanged posts
 * LayerSizeRunnable, which marks the layer dirty and invalidates. The next dispatchDraw then posts
 * LayerDrawRunnable, which calls buildLayer only while the attached and drawEnabled flags are both
 * set.
 */
package com.ixnoria.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 在支持时使用硬件加速图层的FrameLayout。
 * 
 */ 
class BuildLayerFrameLayout extends FrameLayout {

	private boolean sizeUpdateEnabled = true;
	/**
	 * Package-visible so the nested runnables can set and read it. It is cleared as soon as a
	 * rebuild is queued, so one resize queues one rebuild.
	 */
	boolean layerDirty;
	boolean attached;
	boolean drawEnabled = true;
	
	public BuildLayerFrameLayout(Context context) {
		super(context);
		if (MenuDrawer.HARDWARE_LAYERS_SUPPORTED) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	public BuildLayerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (MenuDrawer.HARDWARE_LAYERS_SUPPORTED) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	public BuildLayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (MenuDrawer.HARDWARE_LAYERS_SUPPORTED) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Passing false stops resizes from queuing a layer rebuild.
	 */
	void setSizeUpdateEnabled(boolean sizeUpdateEnabled) {
		this.sizeUpdateEnabled = sizeUpdateEnabled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (layerDirty && MenuDrawer.HARDWARE_LAYERS_SUPPORTED) {
			// Posted so the rebuild runs after the current draw pass instead of inside it.
			post(new LayerDrawRunnable(this));
			layerDirty = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (MenuDrawer.HARDWARE_LAYERS_SUPPORTED && sizeUpdateEnabled) {
			post(new LayerSizeRunnable(this));
		}
	}

	/** Rebuilds the hardware layer once the frame is drawn, while the view is attached. */
	static class LayerDrawRunnable implements Runnable {
		private final BuildLayerFrameLayout layout;

		LayerDrawRunnable(BuildLayerFrameLayout layout) {
			this.layout = layout;
		}

		@Override
		public void run() {
			// View.buildLayer throws when the view is not attached, so the attached flag kept by
			// the attach callbacks guards the call.
			if (layout.attached && layout.drawEnabled) {
				layout.buildLayer();
			}
		}
	}

	/** After a resize, marks the layer dirty and redraws, so dispatchDraw queues a rebuild. */
	static class LayerSizeRunnable implements Runnable {
		private final BuildLayerFrameLayout layout;

		LayerSizeRunnable(BuildLayerFrameLayout layout) {
			this.layout = layout;
		}

		@Override
		public void run() {
			layout.layerDirty = true;
			layout.invalidate();
		}
	}
}
