/*
 * Builds a headless MicroEmulator device with no window, so the MIDlet's Display, fonts, input and
 * record stores work inside the test JVM. It has no visible UI, and its fonts and input come from
 * the J2SE implementations. start is synchronized and guarded by ready, so a second call returns
 * at once.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test set-up: a headless MicroEmulator device, made once per JVM, as HOST.md describes. */
final class Emulator {
	private static boolean ready;

	static synchronized void start() throws Exception {
		if (ready) {
			return;
		}
		EmulatorContext ctx = new EmulatorContext() {
			DisplayComponent dc = new NoUiDisplayComponent();
			InputMethod im = new J2SEInputMethod();
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(ctx);
		// Record stores are kept in memory, so saves last only as long as the JVM.
		common.setRecordStoreManager(new MemoryRecordStoreManager());
		// The display is set to 240 by 320, the same size as the image Driver.paint draws into.
		common.setDevice(DeviceImpl.create(ctx, Emulator.class.getClassLoader(),
				DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay())
				.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		// This is set only after every step succeeds, so if an earlier step throws, the next call
		// tries the whole set-up again.
		ready = true;
	}
}
