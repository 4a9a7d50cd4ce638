// Stand-in for the Niagara host API (com.tridium.util.ContextThread): a thread working for a user session
// (no such thread exists in the stand-in station).
package com.tridium.util;

public class ContextThread extends Thread
{
}
