// Stand-in for the Niagara host API (javax.baja.sys.BIEnum): anything with an enum value.
package javax.baja.sys;

public interface BIEnum
{
  Type TYPE = Sys.loadType(BIEnum.class);
}
