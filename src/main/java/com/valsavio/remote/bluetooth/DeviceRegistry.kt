/*
 * Keeps the app-wide set of known Device objects and tells ChangeListeners whenever that set or a
 * member changes. Devices enter by two paths: init() loads Realm PersistedDevice rows and keeps
 * watching them, and add() takes a BluetoothDevice, connects it and persists it. remove() stops a
 * device and drops it from the set, and removePersistedDevice(Device) also deletes its row first.
 * Both sets are backed by ConcurrentHashMap, so they can be iterated while another thread changes
 * them; only the merge and add() are synchronized.
 */
package com.valsavio.remote.bluetooth

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.LiveData
import com.valsavio.remote.App
import com.valsavio.remote.db.PersistedDevice
import com.valsavio.remote.utils.AbsentLiveData
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

object DeviceRegistry {

  /** 등록된 Device 인스턴스 집합 */
  private val devices: MutableSet<Device> = Collections.newSetFromMap(ConcurrentHashMap<Device, Boolean>())
  /**
   * A set, so adding the same listener twice keeps one entry and it is called once per dispatch.
   */
  private val changeListeners: MutableSet<ChangeListener> = Collections.newSetFromMap(ConcurrentHashMap<ChangeListener, Boolean>())

  /** Device 관련 데이터를 database 에서 읽는 Realm 인스턴스. 처음 사용할 때 1번만 생성 */
  val realm: Realm by lazy { App.realm() }

  /** devie 등록 정보를 담은 객체. 처음 사용할 때 1번만 생성 */
  private val persistedDevices by lazy { realm.where(PersistedDevice::class.java).findAll() }

  val size: Int
      get() = devices.size

  /**
   * A live read-only view, not a copy: a listener that keeps it sees later additions and removals.
   */
  val all: Set<Device>
    get() = Collections.unmodifiableSet(devices)

  /**
   * Applies the current rows once, then reruns the same merge on every Realm change. Realm
   * requires a Looper thread for this listener, and a second call registers a second listener.
   */
  fun init() {
    Timber.i("init(): Devices = $devices")

    onPersistedDevicesChange(persistedDevices)
    persistedDevices.addChangeListener(RealmChangeListener<RealmResults<PersistedDevice>> {
      Timber.i("init(): onPersistedDevices change listener")
      onPersistedDevicesChange(it)
    })
  }

  @Synchronized
  internal fun onPersistedDevicesChange(devices: RealmResults<PersistedDevice>) {
    Timber.d("onPersistedDevicesChange() called with: devices = [$devices]")
    /* Add only new ones. */
    val persistedDevicesMap = buildPersistedDevicesMap(devices)
    val persistedDevices = persistedDevicesMap.values

    for (persistedDevice in persistedDevices) {
      // The merge only adds: a device is skipped if any registered device has its address, and
      // devices whose rows are gone stay until remove(). E.g. set {A} and rows {A, B} adds only B.
      if (!this.devices.any { it.address == persistedDevice.address }) {
        this.devices.add(persistedDevice)
      }
    }

    // Listeners are told even when nothing was added.
    dispatchDevicesChanged()
  }


  /**
   * Linear scan by address; null when nothing matches.
   */
  fun find(address: String) = devices.firstOrNull { it.address == address }

  fun findObservable(address: String): LiveData<Device>? {
    Timber.d("findObservable() called with: address = [$address]")
    val device = find(address)

    Timber.i("findObservable(): device = ${System.identityHashCode(device)}")
    // Each call builds a new DeviceLiveData with its own GATT listener. A miss gives an
    // AbsentLiveData rather than null.
    return if (device != null) DeviceLiveData(device) else AbsentLiveData.create()
  }

  /** 이미 등록한 블루투스 장치인지 확인 */
  fun hasPersistedDevice(deviceAddress: String): Boolean {
    return App.realm().use { realm ->
      realm.where(PersistedDevice::class.java).equalTo("id", deviceAddress).count() > 0
    }
  }

  private fun buildPersistedDevicesMap(persistedDevices: RealmResults<PersistedDevice>): HashMap<String, Device> {
    val persistedDevicesMap = HashMap<String, Device>()
    for (persistedDevice in persistedDevices) {
      val device = Device.createFromPersistedDevice(persistedDevice)
      if (device != null) {
        persistedDevicesMap[device.address] = device
      }
    }
    return persistedDevicesMap
  }

  /**
   * 등록된 device 삭제
   * @param deviceAddress 삭제할 device의 address
   * @return 성공 시 true, 실패시 false
   */
  private fun removePersistedDevice(deviceAddress: String): Boolean {
    return App.realm().use {
      it.where(PersistedDevice::class.java)
          .equalTo("id", deviceAddress)
          .findAll()
          .deleteAllFromRealm()
    }
  }

  /** realm database 에 device 등록(데이터베이스에 등록. 페어링이랑은 다름)*/
  fun persistDevice(device: Device) {
    Timber.d("persistDevice() called with: device = [$device]")

    App.realm().use { realm ->
      realm.executeTransaction {
        // copyToRealmOrUpdate overwrites by primary key, so persisting a device twice keeps one
        // row. When called from add(), the device is already in the set, so the merge triggered by
        // this write skips it.
        realm.copyToRealmOrUpdate(PersistedDevice.fromDevice(device))
      }
    }
  }

  /** realm database 에 device 제거(데이터베이스에서 삭제. 언페어링이랑은 다름) */
  fun removePersistedDevice(device: Device) {
    Timber.d("removePersistedDevice() called with: device = [$device]")

    // The row is deleted before the in-memory remove, and the merge that follows does not restore
    // the device because it only adds devices that have rows.
    App.realm().use { realm ->
      realm.executeTransaction {
        realm.where(PersistedDevice::class.java).equalTo("id", device.address).findAll().deleteAllFromRealm()
      }
    }
    remove(device)
  }

  /**
   * Add new Device. If exists, just update the RSSI.
   */
  @Synchronized
  internal fun add(bluetoothDevice: BluetoothDevice, rssi: Int?): Device? {
    // Returns a Device only when a new one is created. An open existing device is updated in place
    // and null is returned, while a closed one is removed and replaced by a fresh Device.
    Timber.v("add(): device = %s", bluetoothDevice)
    val existingDevice = find(bluetoothDevice.address)
    Timber.i("add(): existingDevice = $existingDevice")
    if (existingDevice != null) {
      if (!existingDevice.isClosed) {
        Timber.w("add(): Already in the registry = %s", bluetoothDevice)
        Timber.i("add(): Updating existingDevice from new device")
        existingDevice.fromPersistance = false
        existingDevice.rssi = rssi
        existingDevice.refresh()
        dispatchDevicesChanged()
        return null
      } else {
        Timber.i("add(): existingDevice is closed, removing")
        remove(existingDevice)
      }
    }

    // Add new One
    val device = Device(bluetoothDevice, rssi)
    // A new device starts connecting before it is added and persisted, all under the registry
    // lock.
    device.connect()
    val addedDevice = devices.add(device)

    persistDevice(device)

    Timber.i("add(): device = $device")
    // The result of devices.add is only logged.
    Timber.i("add(): addedDevice = $addedDevice")
    dispatchDevicesChanged()
    return device
  }

  /**
   * device 연결 중지 후 레지스트리에서 제거하는 메소드
   */
  internal fun remove(device: Device) {
    Timber.v("remove(): device = %s", device)
    // The device is stopped first, then dropped, and listeners get the smaller set.
    device.requestStop()
    devices.remove(device)
    dispatchDevicesChanged()
  }

  /** 생성한 데이터 삭제 */
  internal fun clear() {
    Timber.v("clear() called")
    // Empties only the in-memory set: rows stay in Realm, devices are not stopped and listeners
    // are not told.
    devices.clear()
  }

  private fun dispatchDevicesChanged() {
    Timber.d("dispatchDevicesChanged() called")
    val allDevices = this.all
    for (listener in changeListeners) {
      listener.onDevicesChanged(allDevices)
    }
  }

  /** 변경 리스너를 등록하고 현재 device 목록을 바로 전달 */
  fun addChangeListener(listener: ChangeListener?): Unit? {
    // A null listener is ignored and yields null. Otherwise every registered listener, not only
    // the new one, receives the current set.
    return listener?.let {
      changeListeners.add(it)
      dispatchDevicesChanged()
    }
  }

  fun removeChangeListener(listener: ChangeListener): Boolean {
    // False when the listener was not registered.
    return changeListeners.remove(listener)
  }

  interface ChangeListener {
    fun onDevicesChanged(devices: Set<Device>)
  }
}
