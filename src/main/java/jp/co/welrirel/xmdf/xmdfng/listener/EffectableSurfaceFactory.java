package jp.co.welrirel.xmdf.xmdfng.listener;

import android.content.Context;
import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.ui.view.PagingEffect;

/**
 * Builds the surface views that the paging effect draws on.
 */
public interface EffectableSurfaceFactory {

	PagingEffect.EffectableSurfaceView createEffectableSurfaceView(final SceneNode node, Context context );	
	
	void setINonExtendSurfaceView(SceneNode sceneNode, View sv,
			PagingEffect.EffectableSurfaceView acaNonExtendSurface);

}
