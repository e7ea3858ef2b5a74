/*
 * Thread that runs the controller's cleanup away from the caller's thread.
 */
package cn.com.broadlink.sdk;

final class ControllerCleanupThread extends Thread {
	final BLDeviceController controller;

	ControllerCleanupThread(BLDeviceController controller) {
		this.controller = controller;
	}

	public final void run() {
		super.run();
		this.controller.cleanup();
	}
}
