// Stand-in for the Niagara host API (javax.baja.agent.AgentList): ordered ids of the views/agents on an object.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  /** Moves (or puts) the agent with that id first. */
  public void toTop(String id)
  {
    ids.remove(id);
    ids.add(0, id);
  }

  private final List<String> ids = new ArrayList<>();
}
