/*
 * Loads every idiom from the idioms.txt resource next to this class into Idiom objects, in file
 * order, and builds a new list on each call.
 */
package org.vv.game.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.vv.vo.Idiom;

/**
 * 读取成语数据：idioms.txt，每行一个成语，格式为 成语@释义
 */
public class DataLoader {

    public ArrayList<Idiom> readAll() {
        ArrayList<Idiom> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                DataLoader.class.getResourceAsStream("idioms.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The split stops at the first @, so a meaning may itself contain @. Lines with no
                // @, blank lines included, give one item and are skipped.
                String[] items = line.split("@", 2);
                if (items.length == 2) {
                    list.add(new Idiom(items[0], items[1]));
                }
            }
        } catch (IOException e) {
            // An I/O error ends the reading, and the idioms read before it are still returned.
            e.printStackTrace();
        }
        return list;
    }
}
