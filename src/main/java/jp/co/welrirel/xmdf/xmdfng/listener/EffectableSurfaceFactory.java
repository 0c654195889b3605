/*
 * Builds an EffectableSurfaceView for a RenderCallback, and links a plain View and an
 * EffectableSurfaceView to a callback.
 */
package jp.co.welrirel.xmdf.xmdfng.listener;

import android.content.Context;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.ui.view.EffectableSurfaceView;

public interface EffectableSurfaceFactory {

	EffectableSurfaceView createEffectableSurfaceView(final RenderCallback node, Context context );	
	
	void setINonExtendSurfaceView(RenderCallback sceneNode, View sv,
			EffectableSurfaceView surfaceView);

}
