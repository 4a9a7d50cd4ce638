package com.renvotro.nE2Link.utils;

import com.renvotro.ifnetclient.comm.Server;
import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.io.IOException;
import java.util.List;
import java.util.function.BiFunction;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Reads, writes and deletes files on the device of a device extension through its remote device.
 * Each call sends one form FileData {path} (FilePut: {path, content}); the device answers with a
 * form whose elements hold the result: AckData, FileContentData {path, content}, or ErrorData
 * {message}. Anything but the expected result throws an IOException.
 */
@NiagaraType
public class BFileTransfer extends BObject {

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BFileTransfer.class);
  // </editor-fold>

  private final BNe2DeviceExt ne2DeviceExt;

  public BFileTransfer(BNe2DeviceExt ne2DeviceExt) {
    this.ne2DeviceExt = ne2DeviceExt;
  }

  /** Writes content as targetDir/targetName on the device, replacing an existing file. */
  public void filePut(String targetDir, String targetName, byte[] content) throws IOException {
    call(Server::FilePut, DataMarker.AckData, targetDir + "/" + targetName, content);
  }

  public void fileDelete(String dir, String name) throws IOException {
    call(Server::FileDelete, DataMarker.AckData, dir + "/" + name);
  }

  /** The content of dir/name on the device. */
  public byte[] fileGet(String dir, String name) throws IOException {
    return (byte[]) call(Server::FileGet, DataMarker.FileContentData, dir + "/" + name).data[1];
  }

  private SerializableForm call(BiFunction<Server, SerializableForm, List<SerializableForm>> method,
      DataMarker expected, Object... data) throws IOException {
    RemoteDevice remoteDevice = ne2DeviceExt.getRemoteDevice();
    if ((remoteDevice == null) || (!remoteDevice.Remote.isConnected())) {
      throw new IOException("Remote device is not connected: " + data[0]);
    }
    List<SerializableForm> response = method.apply(remoteDevice.Remote, new SerializableForm(DataMarker.FileData, data));
    if (response != null) {
      for (SerializableForm responseElem : response) {
        for (SerializableForm result : responseElem.elements.toSerializableForms()) {
          if (result.marker == expected) {
            return result;
          }
          if (result.marker == DataMarker.ErrorData) {
            throw new IOException("The device refused " + data[0] + ": " + result.data[0]);
          }
        }
      }
    }
    throw new IOException("No answer from the device for " + data[0]);
  }
}
