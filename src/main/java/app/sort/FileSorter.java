/*
 * Sorts a list of file items in place by a numeric sort type: 1 name, 2 extension, 3 and 4 size
 * ascending and descending, 5 and 6 date ascending and descending.
 */
package app.sort;

import com.vivo.xspace.filecheck.data.FileEntity;

import java.util.Collections;
import java.util.List;

public class FileSorter {
  public static void sortItems(List<FileEntity.ItemEntity> childItems, int sortType) {
    // Any other sortType leaves the list untouched. Collections.sort is stable, so items that
    // compare equal keep their prior relative order.
    switch (sortType) {
      case 1:
        Collections.sort(childItems, FileComparators.byName);
        break;
      case 2:
        Collections.sort(childItems, FileComparators.byExtension);
        break;
      case 3:
        Collections.sort(childItems, FileComparators.bySizeAscending);
        break;
      case 4:
        Collections.sort(childItems, FileComparators.bySizeDescending);
        break;
      case 5:
        Collections.sort(childItems, FileComparators.byDateAscending);
        break;
      case 6:
        Collections.sort(childItems, FileComparators.byDateDescending);
        break;
    }
  }
}
