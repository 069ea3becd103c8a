package nl.torrofen.openmaps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	@Test
	public void resources() {
		assertEquals("OpenMaps", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
