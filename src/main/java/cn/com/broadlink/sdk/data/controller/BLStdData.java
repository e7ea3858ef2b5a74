package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;

/**
 * Standard device data: parameter names and, index-aligned, the list of values of each.
 */
public class BLStdData {

    private ArrayList<String> params = new ArrayList<>();

    /**
     * vals.get(i) holds the values of params.get(i), so both lists must keep the same length.
     */
    private ArrayList<ArrayList> vals = new ArrayList<>();

    public ArrayList<String> a() { return params; }

    /**
     * The list passed in is kept, not copied, so later changes to it show here.
     */
    public void a(ArrayList<String> params) { this.params = params; }

    public ArrayList<ArrayList> b() { return vals; }

    public void b(ArrayList<ArrayList> vals) { this.vals = vals; }

    /**
     * One value with its index.
     */
    public static class Value<T> {

        private T val;

        private int idx;

        public T a() { return val; }

        public void a(T val) { this.val = val; }

        public int b() { return idx; }

        public void a(int idx) { this.idx = idx; }
    }
}
