// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

/**
 * A list on the left and, for the selected item, a component on the right (often the next list). Here the list is
 * the items with their rendered cells, and selecting an item makes the right component.
 */
public abstract class FinderRecursivePanel<T> extends JPanel implements DataProvider, Disposable {
  private final Project myProject;
  private List<T> myItems = new ArrayList<>();
  private T mySelected;
  private JComponent mySecondComponent;

  /** The first panel of a chain. */
  protected FinderRecursivePanel(Project project, String groupId) { myProject = project; }

  protected FinderRecursivePanel(FinderRecursivePanel<?> parent) { myProject = parent.getProject(); }

  public Project getProject() { return myProject; }

  protected abstract List<T> getListItems();

  protected abstract String getItemText(T item);

  protected Icon getItemIcon(T item) { return null; }

  protected abstract boolean hasChildren(T item);

  protected abstract JComponent createRightComponent(T item);

  protected void doCustomizeCellRenderer(SimpleColoredComponent comp, JList list, T value, int index, boolean selected, boolean hasFocus) {
    comp.append(getItemText(value));
  }

  /** Lists the items again; the selection stays if its item does, and its right component is made again. */
  public void updatePanel() {
    myItems = new ArrayList<>(getListItems());
    if (mySelected != null) setSelectedValue(myItems.contains(mySelected) ? mySelected : null);
  }

  public List<T> getItems() { return myItems; }

  public T getSelectedValue() { return mySelected; }

  /** Selects the item and shows its right component (a list there is filled at once). */
  public void setSelectedValue(T value) {
    mySelected = value;
    JComponent right = value == null ? null : createRightComponent(value);
    if (right instanceof FinderRecursivePanel<?> panel) panel.updatePanel();
    setSecondComponent(right);
  }

  public void setSecondComponent(JComponent component) { mySecondComponent = component; }

  public JComponent getSecondComponent() { return mySecondComponent; }

  /** The cell of the item at the index, as the list draws it. */
  public SimpleColoredComponent renderItem(int index) {
    SimpleColoredComponent cell = new SimpleColoredComponent();
    T item = myItems.get(index);
    doCustomizeCellRenderer(cell, new JList<>(), item, index, item.equals(mySelected), false);
    return cell;
  }

  /** Whether the list marks the item as having children. */
  public boolean itemHasChildren(int index) { return hasChildren(myItems.get(index)); }

  public String itemText(int index) { return getItemText(myItems.get(index)); }

  @Override
  public Object getData(String dataId) { return null; }

  @Override
  public void dispose() {
  }
}
