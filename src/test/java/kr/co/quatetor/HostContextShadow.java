package kr.co.quatetor;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for services started by an implicit action: Android refuses them only from
 * target 21 on, Robolectric always. Named in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
