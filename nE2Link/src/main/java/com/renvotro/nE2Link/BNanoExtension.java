package com.renvotro.nE2Link;

import java.util.Arrays;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The niagara representation of an extension on a nano component.
 * Which hosts it is legal on is given by {@code compatibleComponents}.
 */
@NiagaraType
@NiagaraProperties({
  // An extensionId of -1 means no id has been assigned. makeValidExtensionId and
  // getPropertyNameOnHost test for it.
  @NiagaraProperty(
    name = "extensionId",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
  ),
  @NiagaraProperty(
    name = "isMultipleAllowed",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "compatibleComponents",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  )
})
public class BNanoExtension extends BNanoBaseComponent {

  // <editor-fold defaultstate="collapsed" desc="Niagara Property Slots">
  // ExtensionId
  /**Slot for the {@code extensionId} property.
   * The identifier of this extension.
   *
   * @see #getExtensionId
   * @see #setExtensionId
   */
  public static final Property extensionId = newProperty(
    Flags.READONLY | Flags.DEFAULT_ON_CLONE,
    -1,
    null
  );
  /**Get the {@code extensionId} property.
   * @see #extensionId
   */
  public int getExtensionId() {
    return getInt(extensionId);
  }

  /**Set the {@code extensionId} property.
   * @see #extensionId
   */
  public void setExtensionId(int v) {
    setInt(extensionId, v, null);
  }

  // IsMultipleAllowed
  /**Slot for the {@code isMultipleAllowed} property.
   * @see #getIsMultipleAllowed
   * @see #setIsMultipleAllowed
   */
  public static final Property isMultipleAllowed = newProperty(
    Flags.READONLY,
    false,
    null
  );
  /**Get the {@code isMultipleAllowed} property.
   * @see #isMultipleAllowed
   */
  public boolean getIsMultipleAllowed() {
    return getBoolean(isMultipleAllowed);
  }
  /**Set the {@code isMultipleAllowed} property.
   * @see #isMultipleAllowed
   */
  public void setIsMultipleAllowed(boolean v) {
    setBoolean(isMultipleAllowed, v, null);
  }
  // CompatibleComponents
  
  /**Slot for the {@code compatibleComponents} property.
   * @see #getCompatibleComponents
   * @see #setCompatibleComponents
   */
  public static final Property compatibleComponents = newProperty(
    Flags.READONLY,
    "",
    null
  );
  /**Get the {@code compatibleComponents} property.
   * @see #compatibleComponents
   */
  public String getCompatibleComponents() {
    return getString(compatibleComponents);
  }
  /**Set the {@code compatibleComponents} property.
   * @see #compatibleComponents
   */
  public void setCompatibleComponents(String v) {
    setString(compatibleComponents, v, null);
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BNanoExtension.class);

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Parent Child Legal">
  /**
   * Once the station has started, a {@link BNanoExtension} is only legal
   * under a {@link BLibrary} (as a library component) or under a compatible
   * {@link BNanoBaseComponent}. An incompatible nano component parent
   * raises an {@link IllegalParentException}.
   */
  @Override
  public boolean isParentLegal(BComponent parent) {
    // Accept any parent until the station has started.
    if (!Sys.isStationStarted()) return true;

    // && binds tighter than ||. This is valid when this is a library component under a BLibrary,
    // or when the parent is compatible.
    boolean valid = (parent instanceof BLibrary) &&
      this.getIsLibraryComponent() || this.isValidForParent(parent);
    // Only a nano parent throws; any other refused parent just gets false. Building the message
    // calls getDefaultPropertyName, which may assign and store an extension id.
    if (!valid & parent instanceof BNanoBaseComponent) {
      BNanoBaseComponent host = (BNanoBaseComponent) parent;
      throw new IllegalParentException(
        LEX.module.getModuleName(),
        "ILLEGAL_EXTENSION",
        new Object[] {
          this.getDefaultPropertyName(host),
          String.valueOf(this.getTypeId()),
          this.getCompatibleComponents(),
          host.getOriginNameFromLibrary(),
        }
      );
    }

    return valid;
  }

  // Only BNanoBaseComponent parents can be valid. An empty compatibleComponents accepts all of
  // them; otherwise matching is by substring, so "Fan" matches a list "FanCoil;Pump".
  private boolean isValidForParent(BComponent parent) {
    boolean isValid = false;
    if (parent instanceof BNanoBaseComponent) {
      BNanoBaseComponent parentComponent = (BNanoBaseComponent) parent;

      String compatibleComponents = this.getCompatibleComponents();
      isValid =
        (compatibleComponents.isEmpty()) ||
        (
          compatibleComponents.contains(parentComponent.getOriginNameFromLibrary()) ||
          !parentComponent.getBaseName().isEmpty() && compatibleComponents.contains(parentComponent.getBaseName())
        );

      // As a fallback, each ';'-separated interface of the parent is trimmed and looked up the
      // same way. Empty names match nothing.
      if (!isValid) {
        isValid =
          Arrays
            .stream(parentComponent.getInterfaces().split(";"))
            .anyMatch(
              interfaceName ->
                !interfaceName.trim().isEmpty() && compatibleComponents.contains(interfaceName.trim())
            );
      }
    }

    return isValid;
  }

  // </editor-fold>

  // <editor-fold desc="Public Utilities">
  /**
   * Creates a valid extension id for the provided
   * nano component parent.
   *
   * If this extension has no id yet, it gets one more than the highest
   * id of the extensions on this parent; with none, it starts with Id 0.
   *
   */
  public int makeValidExtensionId(BNanoBaseComponent parent) {
    // An id already set is kept without checking siblings. Otherwise it is the highest sibling id
    // plus one: ids 0, 2 and 5 give 6, and no extensions give 0. The result is always stored.
    int extensionId = this.getExtensionId();
    if (extensionId == -1) {
      BNanoExtension[] existingExtensions = parent.getChildren(BNanoExtension.class);
      for (BNanoExtension extension : existingExtensions) {
        if (extension.getExtensionId() > extensionId) extensionId = extension.getExtensionId();
      }
      extensionId++;
    }

    this.setExtensionId(extensionId);
    return extensionId;
  }

  /**
   * The default property name is the last dot-separated segment of the
   * library origin name, slot-escaped, followed by the extension id.
   */
  public String getDefaultPropertyName(BNanoBaseComponent parent) {
    String defaultName = this.getOriginNameFromLibrary();

    // This is the index of the first character after the last dot, so "Framework.Core.Container"
    // gives "Container". With no dot the index is 0 and the whole name stays; a trailing dot
    // leaves the name unchanged.
    int lastSegmentStart = defaultName.lastIndexOf('.') + 1;
    if (defaultName.length() - lastSegmentStart > 0) {
      defaultName = defaultName.substring(lastSegmentStart);
    }

    // This also assigns the id when missing, giving for example "Container3" for id 3.
    return SlotPath.escape(defaultName) + this.makeValidExtensionId(parent);
  }

  /**
   * The {@link BNanoExtension}s are lodged in a flat name space on the
   * {@link BNanoBaseComponent}.  This helper manages how to get the
   * name on the host.
   *
   * @param extensionProperty the property of this extension.
   * @return The name of the property on the host, or null if this extension
   *   has no parent or no extension id.
   */
  public String getPropertyNameOnHost(Property extensionProperty) {
    // Extension id 3 and property "value" give "e3_value", keeping the names of several extensions
    // apart on the host.
    if (
      !(this.getParent() == null || this.getExtensionId() == -1)
    ) return ("e" + this.getExtensionId() + "_" + extensionProperty.getName());
    return null;
  }
  // </editor-fold>
}
