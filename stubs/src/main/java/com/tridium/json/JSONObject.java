// Stand-in for the Niagara host API (com.tridium.json.JSONObject): org.json's JSONObject under the host's package name.
package com.tridium.json;

public class JSONObject extends org.json.JSONObject
{
  public JSONObject() {}
  public JSONObject(String source) { super(source); }
  JSONObject(org.json.JSONObject o) { super(o.toMap()); }
}
