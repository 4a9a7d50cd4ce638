/*
 * Keeps an nE2Link device's poll rates at or above per-host minimums. The minimums live in six
 * hidden facet properties: a fast, normal and slow one for each of two host kinds. The host model
 * reported by the parent device extension picks which three apply, with "Workstation" selecting
 * the PC set and any other value the embedded set. started raises any rate that is below its
 * minimum, and getSlotFacets gives editors the same facets for the rate slots. Polling itself is
 * delegated to the pollable, which must implement INanoPollable.
 */
package com.renvotro.nE2Link;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoPollScheduler is the poll scheduler used by nE2Link.
 * It enforces minimum poll rates that depend on the host model (PC rates for a
 * workstation, Embedded rates otherwise). The minimum rates are held in the facets
 * properties of this scheduler.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "facetsFastEmbedded",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(5000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsNormalEmbedded",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(10000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsSlowEmbedded",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(30000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsFastPc",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(1000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsNormalPc",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(3000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsSlowPc",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(20000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        )
})

public class BNanoPollScheduler extends BPollScheduler
{
    // Embedded fast-rate minimum of 5000 ms. Its "min" facet is read as a BRelTime by started, and
    // the whole facet set is returned by getSlotFacets for fastRate on non-Workstation hosts, so
    // changing this default changes the enforced floor.
    public static final Property facetsFastEmbedded = newProperty(Flags.HIDDEN, BFacets.make(
            "min",  BRelTime.make(5000L),
            "showMilliseconds", BBoolean.TRUE), null);

    public BFacets getFacetsFastEmbedded() { return (BFacets)get(facetsFastEmbedded);                   }
    public void    setFacetsFastEmbedded(BFacets v)              { set(facetsFastEmbedded, v, null);  }


    public static final Property facetsNormalEmbedded = newProperty(Flags.HIDDEN, BFacets.make(
            "min",  BRelTime.make(10000L),
            "showMilliseconds", BBoolean.TRUE), null);

    public BFacets getFacetsNormalEmbedded() { return (BFacets)get(facetsNormalEmbedded);               }
    public void    setFacetsNormalEmbedded(BFacets v)              { set(facetsNormalEmbedded, v, null);}


    public static final Property facetsSlowEmbedded = newProperty(Flags.HIDDEN, BFacets.make(
            "min",  BRelTime.make(30000L),
            "showMilliseconds", BBoolean.TRUE), null);

    public BFacets getFacetsSlowEmbedded() { return (BFacets)get(facetsSlowEmbedded);                   }
    public void    setFacetsSlowEmbedded(BFacets v)              { set(facetsSlowEmbedded, v, null);  }



    // PC counterpart of the fast minimum. At each speed the PC floors are lower than the embedded
    // ones: 1000, 3000 and 20000 ms against 5000, 10000 and 30000 ms.
    public static final Property facetsFastPc = newProperty(Flags.HIDDEN, BFacets.make(
            "min",  BRelTime.make(1000L),
            "showMilliseconds", BBoolean.TRUE), null);

    public BFacets getFacetsFastPc() { return (BFacets)get(facetsFastPc);            }
    public void    setFacetsFastPc(BFacets v)              { set(facetsFastPc, v, null);}


    public static final Property facetsNormalPc = newProperty(Flags.HIDDEN, BFacets.make(
            "min",  BRelTime.make(3000L),
            "showMilliseconds", BBoolean.TRUE), null);

    public BFacets getFacetsNormalPc() { return (BFacets)get(facetsNormalPc);              }
    public void    setFacetsNormalPc(BFacets v)              { set(facetsNormalPc, v, null);}


    public static final Property facetsSlowPc = newProperty(Flags.HIDDEN, BFacets.make(
            "min",  BRelTime.make(20000L),
            "showMilliseconds", BBoolean.TRUE), null);

    public BFacets getFacetsSlowPc() { return (BFacets)get(facetsSlowPc);                  }
    public void    setFacetsSlowPc(BFacets v)              { set(facetsSlowPc, v, null);   }


    //region Type

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoPollScheduler.class);

    //endregion Type

    /**
     * Public no-arg constructor
     */
    public BNanoPollScheduler()
    {

    }
    // Runs after the base scheduler has started and can only raise rates: a rate below its host
    // minimum is set to that minimum, and a rate at or above it is left alone. Example: on a
    // Workstation host a fast rate of 500 ms is set to 1000 ms, while on an embedded host a normal
    // rate of 15000 ms stays as it is.
    @Override public void started()
    {
        super.started();
        // The direct parent must be a BNe2DeviceExt, or this cast throws ClassCastException.
        // getNe2DeviceExt differs: it searches all ancestors and returns null when none matches.
        BNe2DeviceExt ne2_device_ext = (BNe2DeviceExt)getParent();
        if(ne2_device_ext.getHostModel().equals("Workstation"))
        {   //PC model
            // A negative compareTo result means the configured interval is shorter than the
            // minimum, so polling would run more often than allowed.
            if(getFastRate().compareTo((BRelTime) getFacetsFastPc().getFacet("min")) < 0)
            {
                setFastRate((BRelTime) getFacetsFastPc().getFacet("min"));
            }
            if(getNormalRate().compareTo((BRelTime) getFacetsNormalPc().getFacet("min")) < 0)
            {
                setNormalRate((BRelTime) getFacetsNormalPc().getFacet("min"));
            }
            if(getSlowRate().compareTo((BRelTime) getFacetsSlowPc().getFacet("min")) < 0)
            {
                setSlowRate((BRelTime) getFacetsSlowPc().getFacet("min"));
            }
        }
        else
        {   //Embedded model
            if(getFastRate().compareTo((BRelTime) getFacetsFastEmbedded().getFacet("min")) < 0)
            {
                setFastRate((BRelTime) getFacetsFastEmbedded().getFacet("min"));
            }
            if(getNormalRate().compareTo((BRelTime) getFacetsNormalEmbedded().getFacet("min")) < 0)
            {
                setNormalRate((BRelTime) getFacetsNormalEmbedded().getFacet("min"));
            }
            if(getSlowRate().compareTo((BRelTime) getFacetsSlowEmbedded().getFacet("min")) < 0)
            {
                setSlowRate((BRelTime) getFacetsSlowEmbedded().getFacet("min"));
            }
        }
    }
    // Gives editors the host-specific minimum facets for the three rate slots, the same floors
    // that started enforces. The host model is read on every call, so a model change shows up here
    // at once. Every other slot gets the base scheduler's facets.
    public BFacets getSlotFacets(Slot slot)
    {
        BNe2DeviceExt ne2_device_ext = (BNe2DeviceExt)getParent();
        String hostModel = ne2_device_ext.getHostModel();

        if (slot.equals(fastRate))
            return hostModel.equals("Workstation") ? getFacetsFastPc() : getFacetsFastEmbedded();
        else if (slot.equals(normalRate))
            return hostModel.equals("Workstation") ? getFacetsNormalPc() : getFacetsNormalEmbedded();
        else if (slot.equals(slowRate))
            return hostModel.equals("Workstation") ? getFacetsSlowPc() : getFacetsSlowEmbedded();

        return super.getSlotFacets(slot);
    }

    // Rejects every child component, so nothing can be added beneath the scheduler.
    public boolean isChildLegal(BComponent child) {return false;}


    // Walks up from the parent and returns the nearest ancestor whose type is BNe2DeviceExt. The
    // loop stops at the first match and returns null if the chain ends without one.
    public BNe2DeviceExt getNe2DeviceExt() {
        BComplex parent = getParent();
        BNe2DeviceExt device_ext = null;
        while(parent != null && device_ext == null){
            if(parent.getType().is(BNe2DeviceExt.TYPE))
                device_ext = parent.as(BNe2DeviceExt.class);
            parent = parent.getParent();
        }
        return device_ext;
    }

    // Every pollable handed to this scheduler must implement INanoPollable, or the cast throws
    // ClassCastException. The actual poll work is done by that object's poll method.
    @Override
    public void doPoll(BIPollable p) throws Exception
    {
        ((INanoPollable) p).poll();
    }
}
