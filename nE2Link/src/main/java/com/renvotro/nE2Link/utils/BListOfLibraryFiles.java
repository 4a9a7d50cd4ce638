package com.renvotro.nE2Link.utils;

import com.renvotro.nE2Link.BLibrary;
import com.renvotro.nE2Link.utils.javabeans.LibraryComp;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's library or OS files the getLocalLibraries/getOsLibraries actions return, carried as
 * one string: a JSON array with one object {"nanoName", "version"} per file, in the order added.
 */
@NiagaraType
public class BListOfLibraryFiles extends BObject {

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BListOfLibraryFiles.class);
  // </editor-fold>

  private final List<BLibrary> libraryFiles = new ArrayList<>();

  public void addLibraryFile(BLibrary library) {
    libraryFiles.add(library);
  }

  public BString encodeToString() {
    JSONArray array = new JSONArray();
    for (BLibrary library : libraryFiles) {
      JSONObject object = new JSONObject();
      object.put("nanoName", library.getNanoName());
      object.put("version", library.getVersion());
      array.put(object);
    }
    return BString.make(array.toString());
  }

  /**
   * One entry per library name, in the order the names first appear, holding every version of
   * that name once; none for a null or empty string.
   */
  public static List<LibraryComp> decodeFromString(BString encoded) {
    Map<String, BLibrary> libraries = new LinkedHashMap<>();
    if (encoded != null && !encoded.getString().isEmpty()) {
      JSONArray array = new JSONArray(encoded.getString());
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = (JSONObject) array.get(i);
        String name = object.getString("nanoName");
        String version = object.getString("version");
        BLibrary library = libraries.computeIfAbsent(name, n -> new BLibrary(0, n, version));
        if (!library.getVersions().contains(version)) {
          library.getVersions().add(version);
        }
      }
    }
    return new ArrayList<>(libraries.values());
  }
}
