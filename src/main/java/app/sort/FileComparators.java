/*
 * Static comparators that order file list items by name, extension, size or date; FileSorter picks
 * one of them. Name and extension ordering delegate to FileNameCollator, while size and date
 * compare the long fields with Long.compare, which avoids the overflow that subtracting the two
 * values could cause.
 */
package app.sort;

import com.vivo.xspace.filecheck.data.FileEntity;

import java.util.Comparator;

public class FileComparators {
  public static Comparator<FileEntity.ItemEntity> byName = new Comparator<FileEntity.ItemEntity>() {
    @Override
    public int compare(FileEntity.ItemEntity item1, FileEntity.ItemEntity item2) {
      // Case-sensitive: ignoreCase is false, so upper and lower case letters compare by their raw
      // char values.
      return FileNameCollator.compareNames(item1.name, item2.name, false);
    }
  };

  public static Comparator<FileEntity.ItemEntity> byExtension = new Comparator<FileEntity.ItemEntity>() {
    @Override
    public int compare(FileEntity.ItemEntity item1, FileEntity.ItemEntity item2) {
      String name1 = item1.name;
      String name2 = item2.name;
      // lastIndexOf takes only the final suffix, including the dot: "a.tar.gz" yields ".gz".
      int ext_pos1 = name1.lastIndexOf('.');
      int ext_pos2 = name2.lastIndexOf('.');

      // Names without any dot sort before names that have one, whatever the rest of either name
      // is.
      if (ext_pos1 < 0 && ext_pos2 >= 0) {
        return -1;
      }
      if (ext_pos1 >= 0 && ext_pos2 < 0) {
        return 1;
      }
      // Neither name has an extension, so the whole names are compared with numeric-aware
      // ordering.
      if (ext_pos1 < 0 && ext_pos2 < 0) {
        return FileNameCollator.compareNumericNames(name1, name2);
      }

      int result;
      String extension1 = name1.substring(ext_pos1);
      String extension2 = name2.substring(ext_pos2);
      result = FileNameCollator.compareNumericNames(extension1, extension2);

      // Equal extensions fall back to the full names: "b.txt" and "a.txt" tie on ".txt", then
      // compare as "a.txt" before "b.txt".
      return result == 0 ? FileNameCollator.compareNumericNames(name1, name2) : result;
    }
  };

  public static Comparator<FileEntity.ItemEntity> bySizeAscending = new Comparator<FileEntity.ItemEntity>() {
    @Override
    public int compare(FileEntity.ItemEntity item1, FileEntity.ItemEntity item2) {
      return Long.compare(item1.size, item2.size);
    }
  };
  /**
   * Descending order comes from swapping the arguments, not from negating the ascending result.
   */
  public static Comparator<FileEntity.ItemEntity> bySizeDescending = new Comparator<FileEntity.ItemEntity>() {
    @Override
    public int compare(FileEntity.ItemEntity item1, FileEntity.ItemEntity item2) {
      return Long.compare(item2.size, item1.size);
    }
  };

  public static Comparator<FileEntity.ItemEntity> byDateAscending = new Comparator<FileEntity.ItemEntity>() {
    @Override
    public int compare(FileEntity.ItemEntity item1, FileEntity.ItemEntity item2) {
      return Long.compare(item1.date, item2.date);
    }
  };

  public static Comparator<FileEntity.ItemEntity> byDateDescending = new Comparator<FileEntity.ItemEntity>() {
    @Override
    public int compare(FileEntity.ItemEntity item1, FileEntity.ItemEntity item2) {
      return Long.compare(item2.date, item1.date);
    }
  };
}
