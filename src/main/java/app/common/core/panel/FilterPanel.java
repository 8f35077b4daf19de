package app.common.core.panel;

/**
 * Placeholder type of the editor's filter panel field; the editor keeps the field but builds the
 * panel from its layout, so this class carries no members.
 */
public class FilterPanel {
}
