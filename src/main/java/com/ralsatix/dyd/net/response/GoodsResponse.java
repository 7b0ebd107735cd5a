/*
 * Plain holder of twelve values (three doubles, five Strings and four ints) with a getter and
 * setter for each and no base class or Parcelable support. OrderDataResponse keeps a list of these
 * as its oid field, so each instance stands for one entry in that list.
 */
package com.ralsatix.dyd.net.response;

public class GoodsResponse {
    private double lsj;
    private String jldw;
    private String spmc;
    private String ggxh;
    private String sptp;
    private String sptm;
    /**
     * thsp, sftj and sfzg are ints rather than booleans, so an unset value reads as 0 and callers
     * must compare against numbers, not true or false.
     */
    private int thsp;
    private int spsl;
    /**
     * Values held as double are binary floating point, so summing them can drift, for example 0.1
     * + 0.2 gives 0.30000000000000004; round or format before comparing or showing totals.
     */
    private double spje;
    private int sftj;
    private int sfzg;
    private double ylsj;

    public double getLsj() {
        return lsj;
    }

    public void setLsj(double lsj) {
        this.lsj = lsj;
    }

    public String getJldw() {
        return jldw;
    }

    public void setJldw(String jldw) {
        this.jldw = jldw;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getSptp() {
        return sptp;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }

    public String getSptm() {
        return sptm;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public int getThsp() {
        return thsp;
    }

    public void setThsp(int thsp) {
        this.thsp = thsp;
    }

    public int getSpsl() {
        return spsl;
    }

    public void setSpsl(int spsl) {
        this.spsl = spsl;
    }

    public double getSpje() {
        return spje;
    }

    public void setSpje(double spje) {
        this.spje = spje;
    }

    public int getSftj() {
        return sftj;
    }

    public void setSftj(int sftj) {
        this.sftj = sftj;
    }

    public int getSfzg() {
        return sfzg;
    }

    public void setSfzg(int sfzg) {
        this.sfzg = sfzg;
    }

    public double getYlsj() {
        return ylsj;
    }

    public void setYlsj(double ylsj) {
        this.ylsj = ylsj;
    }

    @Override
    public String toString() {
        // String concatenation prints a null String field as the text null rather than throwing,
        // so a missing value shows up as null in the output.
        return "GoodsResponse{" +
                "lsj=" + lsj +
                ", jldw=" + jldw +
                ", spmc=" + spmc +
                ", ggxh=" + ggxh +
                ", sptp=" + sptp +
                ", sptm=" + sptm +
                ", thsp=" + thsp +
                ", spsl=" + spsl +
                ", spje=" + spje +
                ", sftj=" + sftj +
                ", sfzg=" + sfzg +
                ", ylsj=" + ylsj +
                '}';
    }
}
