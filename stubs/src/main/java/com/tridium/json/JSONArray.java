// Stand-in for the Niagara host API (com.tridium.json.JSONArray): org.json's JSONArray whose object elements come back as com.tridium.json.JSONObject.
package com.tridium.json;

public class JSONArray extends org.json.JSONArray
{
  public JSONArray() {}
  public JSONArray(String source) { super(source); }

  public Object get(int index)
  {
    Object o = super.get(index);
    return o instanceof org.json.JSONObject && !(o instanceof JSONObject) ? new JSONObject((org.json.JSONObject) o) : o;
  }
}
