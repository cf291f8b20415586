/*
 * Sorts one fixed list of four items with FileSorter.sortItems and compares the resulting name
 * order for each sort type.
 */
package app.sort;

import static org.junit.Assert.assertEquals;

import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The six sort orders of the file lists (the sort dialog's rows 1..6). */
@RunWith(RobolectricTestRunner.class)
public class FileSorterTest {

    private static ItemEntity item(String name, long size, long date) {
        ItemEntity item = new ItemEntity();
        item.name = name;
        item.size = size;
        item.date = date;
        return item;
    }

    /**
     * Sorts a copy so every assertion starts from the same input order, which the unknown-type
     * case depends on.
     */
    private static List<String> sorted(List<ItemEntity> items, int sortType) {
        List<ItemEntity> copy = new ArrayList<>(items);
        FileSorter.sortItems(copy, sortType);
        List<String> names = new ArrayList<>();
        for (ItemEntity item : copy) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void sortsByNameExtensionSizeAndDate() {
        List<ItemEntity> items = Arrays.asList(
                item("b.txt", 30, 3000), item("a.pdf", 10, 1000), item("c.apk", 20, 2000), item("_x.txt", 5, 4000));
        // Sizes are 30, 10, 20, 5 and dates 3000, 1000, 2000, 4000 in input order, so types 3 and
        // 4 order by size up and down, 5 and 6 by date up and down, and type 2 by suffix apk, pdf,
        // txt with the two txt names in name order.
        assertEquals("symbols first, then letters", Arrays.asList("_x.txt", "a.pdf", "b.txt", "c.apk"), sorted(items, 1));
        assertEquals(Arrays.asList("c.apk", "a.pdf", "_x.txt", "b.txt"), sorted(items, 2));
        assertEquals(Arrays.asList("_x.txt", "a.pdf", "c.apk", "b.txt"), sorted(items, 3));
        assertEquals(Arrays.asList("b.txt", "c.apk", "a.pdf", "_x.txt"), sorted(items, 4));
        assertEquals(Arrays.asList("a.pdf", "c.apk", "b.txt", "_x.txt"), sorted(items, 5));
        assertEquals(Arrays.asList("_x.txt", "b.txt", "c.apk", "a.pdf"), sorted(items, 6));
        assertEquals("another type keeps the order", Arrays.asList("b.txt", "a.pdf", "c.apk", "_x.txt"), sorted(items, 9));
    }

    @Test
    public void chineseNamesSortByPinyinBeforeLatinNames() {
        // code points: 张 U+5F20 < 李 U+674E < 阿 U+963F; pinyin: a < li < zhang
        List<ItemEntity> items = Arrays.asList(
                item("zoo.txt", 1, 1), item("张三.txt", 1, 1), item("李四.txt", 1, 1), item("阿福.txt", 1, 1));
        // Type 1 puts the Chinese names first, in pinyin order, and the Latin name after them.
        assertEquals(Arrays.asList("阿福.txt", "李四.txt", "张三.txt", "zoo.txt"), sorted(items, 1));
    }
}
