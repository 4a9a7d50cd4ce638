// Stand-in for the Niagara host API (com.tridium.json.JSONObject): org.json's JSONObject under the host's package name.
package com.tridium.json;

public class JSONObject extends org.json.JSONObject
{
  public JSONObject() {}
  JSONObject(org.json.JSONObject o) { super(o.toMap()); }
}
