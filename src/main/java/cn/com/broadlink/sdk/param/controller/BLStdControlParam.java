package cn.com.broadlink.sdk.param.controller;

import cn.com.broadlink.sdk.data.controller.BLStdData;

import java.util.ArrayList;

/**
 * A standard control: the action ("get" or "set"), the parameter names and their values.
 */
public class BLStdControlParam {

    private String act;

    private final ArrayList<String> params = new ArrayList<>();

    /**
     * Index-aligned with params, so vals.get(i) holds the values of params.get(i). Both lists are
     * filled in place.
     */
    private final ArrayList<ArrayList<BLStdData.Value>> vals = new ArrayList<>();

    public String getAct() { return act; }

    public void a(String act) { this.act = act; }

    public ArrayList<String> a() { return params; }

    public ArrayList<ArrayList<BLStdData.Value>> b() { return vals; }
}
