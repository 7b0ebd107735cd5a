/*
 * Holds one line item of an order as a mutable bean: each field has a plain getter and setter with
 * no checks or conversion, and toString lists them all. Instances are what OrderInfo keeps in its
 * oid list. Several fields share names with OrderInfo but not types: fkfs is a String here and an
 * int there, and cjsj is a Date here and a String there. Moving values between the two classes
 * therefore needs explicit conversion.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.Date;

public class OrderInfoOrderId {
	private String tid;		//订单号
	/**
	 * The line amount is a double while zje stays a String; nothing here keeps the two consistent,
	 * and neither is computed from lsj and spsl.
	 */
	private double spje;			//商品金额
	private String sptm;			//商品条码
	private String shzh;		    //用户帐号
	private int ddzt;		    //订单状态          0：待付款  10-：在线付款已完成
														//1：已下单 2： 已接单
														//3：待送货 4：已收货 5：已评价  6：已取消  7：申请退货，退款中
	private Date cjsj;		    //创建时间
	private String spmc;			//商品名称
	private double lsj;		            //零售价
	private String jldw;			//计量单位
	private String fkfs;			//付款方式   0:微信支付   1:支付宝支付  2：在线支付   9:现金支付
	private String zje;			//支付总金额
	private String sptp;			//商品头像
	/**
	 * A float, so fractional quantities such as 0.5 can be stored; no rounding is applied.
	 */
	private float spsl;		    //商品数量
	private String ggxh;			//商品规格型号
	/**
	 * Stored as given; the setter does not restrict it to the listed values.
	 */
	private int thsp;			//0：正常商品  1：可退货商品   2：已退货商品
	private int sfzg;			//0:非重购商品 误用
	private double ylsj;
	private int sftj;

	public String getTid() {
		return tid;
	}
	public float getSpsl() {
		return spsl;
	}
	public void setSpsl(float spsl) {
		this.spsl = spsl;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public double getSpje() {
		return spje;
	}
	public void setSpje(double spje) {
		this.spje = spje;
	}
	public String getSptm() {
		return sptm;
	}
	public void setSptm(String sptm) {
		this.sptm = sptm;
	}
	public String getShzh() {
		return shzh;
	}
	public void setShzh(String shzh) {
		this.shzh = shzh;
	}

	public int getDdzt() {
		return ddzt;
	}
	public void setDdzt(int ddzt) {
		this.ddzt = ddzt;
	}
	/**
	 * Returns the stored Date itself; Date is mutable, so changing the returned object changes
	 * this item, and setCjsj likewise keeps the caller's instance.
	 */
	public Date getCjsj() {
		return cjsj;
	}
	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}
	public String getSpmc() {
		return spmc;
	}
	public void setSpmc(String spmc) {
		this.spmc = spmc;
	}
	public String getJldw() {
		return jldw;
	}
	public void setJldw(String jldw) {
		this.jldw = jldw;
	}
	public String getFkfs() {
		return fkfs;
	}
	public void setFkfs(String fkfs) {
		this.fkfs = fkfs;
	}
	public String getZje() {
		return zje;
	}
	public void setZje(String zje) {
		this.zje = zje;
	}
	public String getSptp() {
		return sptp;
	}
	public void setSptp(String sptp) {
		this.sptp = sptp;
	}
	public String getGgxh() {
		return ggxh;
	}
	public void setGgxh(String ggxh) {
		this.ggxh = ggxh;
	}
	public int getThsp() {
		return thsp;
	}
	public void setThsp(int thsp) {
		this.thsp = thsp;
	}
	public int getSfzg() {
		return sfzg;
	}
	public void setSfzg(int sfzg) {
		this.sfzg = sfzg;
	}

    public void setLsj(double lsj) {
        this.lsj = lsj;
    }

    public double getLsj() {
        return lsj;
    }

    public double getYlsj() {
        return ylsj;
    }

    public void setYlsj(double ylsj) {
        this.ylsj = ylsj;
    }

    public int getSftj() {
        return sftj;
    }

    public void setSftj(int sftj) {
        this.sftj = sftj;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as null and prints cjsj through Date.toString,
        // which uses the default time zone.
        return "OrderInfoOrderId{" +
                "tid='" + tid + '\'' +
                ", spje=" + spje +
                ", sptm='" + sptm + '\'' +
                ", shzh='" + shzh + '\'' +
                ", ddzt=" + ddzt +
                ", cjsj=" + cjsj +
                ", spmc='" + spmc + '\'' +
                ", lsj=" + lsj +
                ", jldw='" + jldw + '\'' +
                ", fkfs='" + fkfs + '\'' +
                ", zje='" + zje + '\'' +
                ", sptp='" + sptp + '\'' +
                ", spsl=" + spsl +
                ", ggxh='" + ggxh + '\'' +
                ", thsp=" + thsp +
                ", sfzg=" + sfzg +
                ", ylsj=" + ylsj +
                ", sftj=" + sftj +
                '}';
    }
}
