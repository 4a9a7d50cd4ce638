package com.renvotro.nE2Link.utils;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The backups the getBackups action returns, carried as one string: a JSON array with one object
 * {"backupName", "timestamp", "deviceModel"} per backup, in the order they were added.
 */
@NiagaraType
public class BListOfBackupFiles extends BObject {

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BListOfBackupFiles.class);
  // </editor-fold>

  private final List<BBackupFile> backupFiles = new ArrayList<>();

  public void addBackupFile(BBackupFile backupFile) {
    backupFiles.add(backupFile);
  }

  public BString encodeToString() {
    JSONArray array = new JSONArray();
    for (BBackupFile backupFile : backupFiles) {
      JSONObject object = new JSONObject();
      object.put("backupName", backupFile.getBackupName());
      object.put("timestamp", backupFile.getTimestamp());
      object.put("deviceModel", backupFile.getDeviceModel());
      array.put(object);
    }
    return BString.make(array.toString());
  }

  /** The backups of an encoded list; none for a null or empty string. */
  public static List<BBackupFile> decodeFromString(BString encoded) {
    List<BBackupFile> result = new ArrayList<>();
    if (encoded == null || encoded.getString().isEmpty()) {
      return result;
    }
    JSONArray array = new JSONArray(encoded.getString());
    for (int i = 0; i < array.length(); i++) {
      JSONObject object = (JSONObject) array.get(i);
      BBackupFile backupFile = new BBackupFile();
      backupFile.setBackupName(object.getString("backupName"));
      backupFile.setTimestamp(object.getString("timestamp"));
      backupFile.setDeviceModel(object.getString("deviceModel"));
      result.add(backupFile);
    }
    return result;
  }
}
