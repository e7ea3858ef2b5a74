/*
 * Runs device status checks on a fixed pool of worker threads and reports the results to a
 * listener. DeviceOnlineTask sends one device's "dev_online" request through the controller and
 * reports 2 or 3 for that device. It removes the device id from pendingOnline whatever the
 * outcome. DeviceStatusTask queries a batch of devices in one controller call, sets each returned
 * device's state and reports the updated list. Listener callbacks run on the pool threads, not the
 * caller's thread.
 */
package cn.com.broadlink.sdk;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatus;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatusResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class BLDeviceMonitor {
	BLDeviceController controller;
	DeviceStatusListener listener;
	ExecutorService executor;
	HashSet<String> pendingOnline;

	public BLDeviceMonitor(BLDeviceController controller, DeviceStatusListener listener) {
		this.controller = controller;
		this.listener = listener;
		// At most ten tasks run at once; further submissions wait in the pool's queue.
		this.executor = Executors.newFixedThreadPool(10);
		this.pendingOnline = new HashSet();
	}

	public abstract interface DeviceStatusListener {
		public abstract void onDeviceStatus(String deviceId, int status);

		public abstract void onDevicesStatus(ArrayList<BLDNADevice> devices);
	}

	final class DeviceOnlineTask implements Runnable {
		private BLDNADevice device;

		public DeviceOnlineTask(BLDNADevice device) {
			this.device = device;
		}

		public final void run() {
			BLControllerDNAControlResult result = BLDeviceMonitor.this.controller.dnaControl(this.device.getDid(), null,
					null, "dev_online", null);
			// The listener is called only when the status is 0 and data is present; any other
			// result produces no callback.
			if (result.getStatus() == 0) {
				JSONObject jsonObj = result.getData();
				if (jsonObj != null) {
					// 2 = online, 3 = offline
					int status = jsonObj.optBoolean("online") ? 2 : 3;

					BLDeviceMonitor.this.listener.onDeviceStatus(this.device.getDid(), status);
				}

			}

			// Runs on success and failure alike, so the id never stays in the pending set after
			// its task ends.
			BLDeviceMonitor.this.pendingOnline.remove(this.device.getDid());
		}
	}

	final class DeviceStatusTask implements Runnable {
		private ArrayList<BLDNADevice> devices = new ArrayList();
		/**
		 * Lets each returned status be matched back to the caller's device object by its did.
		 */
		private HashMap<String, BLDNADevice> devicesById = new HashMap();

		public DeviceStatusTask(ArrayList<BLDNADevice> devices) {
			this.devices = devices;

			synchronized (this.devicesById) {
				for (BLDNADevice device : this.devices)
					this.devicesById.put(device.getDid(), device);
			}
		}

		public final void run() {
			BLQueryDeviceStatusResult result = BLDeviceMonitor.this.controller.queryDevicesStatus(this.devices);
			if (result.getStatus() == 0) {
				ArrayList updatedDevices = new ArrayList();

				List<BLQueryDeviceStatus> statuses = result.getStatusList();
				if (statuses != null) {
					for (BLQueryDeviceStatus status : statuses) {
						// Any positive status counts as online: status 1 gives 2 and status 0
						// gives 3.
						int state = (status.getStatus() > 0 ? 2 : 3);

						String deviceId = status.getDid();
						BLDNADevice device = (BLDNADevice) this.devicesById.get(deviceId);

						// Mutates the caller's device objects in place, so the list passed to the
						// constructor sees the new states.
						device.setState(state);
						updatedDevices.add(device);
					}

				}

				// Called on every successful query; if the status list is null, the listener
				// receives an empty list.
				BLDeviceMonitor.this.listener.onDevicesStatus(updatedDevices);
			}
		}
	}
}
