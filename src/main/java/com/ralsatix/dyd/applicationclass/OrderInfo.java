/*
 * Holds one order as a plain mutable bean: each field has a getter and a setter, and toString
 * renders the fields on one line. No method validates, converts or derives a value, so a field
 * holds exactly what a caller last set. A new instance starts with null for every String and for
 * the item list, and 0 for every number. The order's items are kept as a list of OrderInfoOrderId.
 * Number-like values such as zje, yf, yfje and ddje are held as String, float and double, so
 * callers convert between them themselves.
 */
package com.ralsatix.dyd.applicationclass;

import java.util.List;

public class OrderInfo {
	private String tid;				//订单号
	private String cjsj;			//创建时间
	private String shzh;			//用户帐号
	private String yhzh;			//收货帐号
	private String shrxm;			//收货人姓名
	private String shrsj;			//收货人手机
	private String shrsf;			//收货人省份
	private String shrcs;			//收货人城市
	private String shrdq;			//收货人地区
	private String shrdz;			//收货人地址
	/**
	 * The setters take any int without a range check, so values outside those listed in the field
	 * comments are stored as given; the same holds for ddzt, fkzt and the other int codes.
	 */
	private int fkfs;			//付款方式     0：在线付款，1：货到付款  2：到店付款
	private float yf;			//邮费
	/**
	 * Kept as a String, unlike ddje, which is a double; the class never computes one from the
	 * other, so setting one leaves the other unchanged.
	 */
	private String zje;				//总金额
	private String qbdq;			//全北到店
	private String ddbz;			//订单标志
	/**
	 * A new instance has ddzt 0, because the constructor sets nothing and Java zero-fills int
	 * fields.
	 */
	private int ddzt;			//订单状态          
								//0：待付款 10－：在线付款已完成
									//1：已下单 2： 已接单11：商家正在配货，12：配货完成
									//3：待送货20：商家正在配送  30：商家配送完成
									//4：已收货 50($fn_val2==1)：商家正在到店提货 60：提货成功由系统自动更改  255:已退货40，41：流转商品
									//5：已评价  6：已取消  7：申请退货，退款中255 退货完成

	private String state;			//状态 1:已下单 2:已接单 3:配货中 4:配货完成 5:配送中 6:配送完成
	private String jdsj;			//接单时间
	private String shygsj;			//送货员工手机
	private String shygxm;			//送货员工姓名
	private String shsj;			//送货时间
	private String yhqxfje;			//优惠券消费金额
	/**
	 * A double, while yf is a float; the two are held separately and never combined here.
	 */
	private double yfje;				//用户可退运费金额
	private String shmc;			//门店名称
	private String lxsj;			//联系电话
	private int qrsh;			//确认收货
	private int ddzsl;

	private String pjnr; // 订单评价内容
	private int pjjg;// 订单评价结果

	private String btnCancelText;
	/**
	 * Both visibility flags are ints rather than booleans and pass through untouched; what a
	 * non-zero value means is left to the callers.
	 */
	private int isTvPayTypeVisible; // 订单的支付方式是否显示
	private int isBtnCancelVisible; // 订单是否显示取消按钮
	private double ddje; // 订单总金额

	/**
	 * Null until setOid is called; the list passed in is stored by reference, so later changes the
	 * caller makes to it show up in this order.
	 */
	private List<OrderInfoOrderId> oid;

	private int fkzt; // 0:未支付，1:已支付
	private int sfys;
	
	/**
	 * Assigns nothing: strings and oid start as null, and numbers start at 0 or 0.0.
	 */
	public OrderInfo(){
		
	}


    public int getPjjg() {
        return pjjg;
    }

    public void setPjjg(int pjjg) {
        this.pjjg = pjjg;
    }

    public String getPjnr() {
        return pjnr;
    }

    public void setPjnr(String pjnr) {
        this.pjnr = pjnr;
    }

	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getCjsj() {
		return cjsj;
	}
	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}
	public String getShzh() {
		return shzh;
	}
	public void setShzh(String shzh) {
		this.shzh = shzh;
	}
	public String getYhzh() {
		return yhzh;
	}
	public void setYhzh(String yhzh) {
		this.yhzh = yhzh;
	}
	public String getShrxm() {
		return shrxm;
	}
	public void setShrxm(String shrxm) {
		this.shrxm = shrxm;
	}
	public String getShrsj() {
		return shrsj;
	}
	public void setShrsj(String shrsj) {
		this.shrsj = shrsj;
	}
	public String getShrsf() {
		return shrsf;
	}
	public void setShrsf(String shrsf) {
		this.shrsf = shrsf;
	}
	public String getShrcs() {
		return shrcs;
	}
	public void setShrcs(String shrcs) {
		this.shrcs = shrcs;
	}
	public String getShrdq() {
		return shrdq;
	}
	public void setShrdq(String shrdq) {
		this.shrdq = shrdq;
	}
	public String getShrdz() {
		return shrdz;
	}
	public void setShrdz(String shrdz) {
		this.shrdz = shrdz;
	}

	public int getFkfs() {
        return fkfs;
    }

    public void setFkfs(int fkfs) {
        this.fkfs = fkfs;
    }

    public float getYf() {
		return yf;
	}
	public void setYf(float yf) {
		this.yf = yf;
	}
	public String getZje() {
		return zje;
	}
	public void setZje(String zje) {
		this.zje = zje;
	}
	public String getQbdq() {
		return qbdq;
	}
	public void setQbdq(String qbdq) {
		this.qbdq = qbdq;
	}
	public String getDdbz() {
		return ddbz;
	}
	public void setDdbz(String ddbz) {
		this.ddbz = ddbz;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getJdsj() {
		return jdsj;
	}
	public void setJdsj(String jdsj) {
		this.jdsj = jdsj;
	}
	public String getShygsj() {
		return shygsj;
	}
	public void setShygsj(String shygsj) {
		this.shygsj = shygsj;
	}
	public String getShygxm() {
		return shygxm;
	}
	public void setShygxm(String shygxm) {
		this.shygxm = shygxm;
	}
	public String getShsj() {
		return shsj;
	}
	public void setShsj(String shsj) {
		this.shsj = shsj;
	}
	public String getYhqxfje() {
		return yhqxfje;
	}
	public void setYhqxfje(String yhqxfje) {
		this.yhqxfje = yhqxfje;
	}
	public double getYfje() {
		return yfje;
	}
	public void setYfje(double yfje) {
		this.yfje = yfje;
	}
	public String getShmc() {
		return shmc;
	}
	public void setShmc(String shmc) {
		this.shmc = shmc;
	}
	public String getLxsj() {
		return lxsj;
	}
	public void setLxsj(String lxsj) {
		this.lxsj = lxsj;
	}
	public int getQrsh() {
		return qrsh;
	}
	public void setQrsh(int qrsh) {
		this.qrsh = qrsh;
	}
	/**
	 * Returns the stored list itself, not a copy, so edits made through it change this order.
	 */
	public List<OrderInfoOrderId> getOid() {
		return oid;
	}
	public void setOid(List<OrderInfoOrderId> oid) {
		this.oid = oid;
	}
	public int getDdzsl() {
		return ddzsl;
	}
	public void setDdzsl(int ddzsl) {
		this.ddzsl = ddzsl;
	}

	public String getBtnCancelText() {
		return btnCancelText;
	}

	public void setBtnCancelText(String btnCancelText) {
		this.btnCancelText = btnCancelText;
	}

	public int getIsTvPayTypeVisible() {
		return isTvPayTypeVisible;
	}

	public void setIsTvPayTypeVisible(int isTvPayTypeVisible) {
		this.isTvPayTypeVisible = isTvPayTypeVisible;
	}

	public int getIsBtnCancelVisible() {
		return isBtnCancelVisible;
	}

	public void setIsBtnCancelVisible(int isBtnCancelVisible) {
		this.isBtnCancelVisible = isBtnCancelVisible;
	}

	public int getDdzt() {
		return ddzt;
	}

	public void setDdzt(int ddzt) {
		this.ddzt = ddzt;
	}

	public double getDdje() {
		return ddje;
	}

	public void setDdje(double ddje) {
		this.ddje = ddje;
	}

	/**
	 * Reads ddspzsl, a field declared further down and separate from ddzsl; neither count is
	 * derived from oid.
	 */
	public int getDdspzsl() {
		return ddspzsl;
	}

	public void setDdspzsl(int ddspzsl) {
		this.ddspzsl = ddspzsl;
	}

	/**
	 * Declared after its accessors, which Java allows anywhere in the class body; like the other
	 * ints it starts at 0.
	 */
	private int ddspzsl;

	public int getFkzt() {
		return fkzt;
	}

	public void setFkzt(int fkzt) {
		this.fkzt = fkzt;
	}

	public int getSfys() {
		return sfys;
	}

	public void setSfys(int sfys) {
		this.sfys = sfys;
	}

	@Override
	public String toString() {
		// Joins every field except ddspzsl by string concatenation, so null fields print as null,
		// and oid prints through the list's own toString, which for standard lists calls toString
		// on each OrderInfoOrderId.
		return "OrderInfo{" +
				"tid='" + tid + '\'' +
				", cjsj=" + cjsj +
				", shzh='" + shzh + '\'' +
				", yhzh='" + yhzh + '\'' +
				", shrxm='" + shrxm + '\'' +
				", shrsj='" + shrsj + '\'' +
				", shrsf='" + shrsf + '\'' +
				", shrcs='" + shrcs + '\'' +
				", shrdq='" + shrdq + '\'' +
				", shrdz='" + shrdz + '\'' +
				", fkfs='" + fkfs + '\'' +
				", yf=" + yf +
				", zje='" + zje + '\'' +
				", qbdq='" + qbdq + '\'' +
				", ddbz='" + ddbz + '\'' +
				", ddzt=" + ddzt +
				", state='" + state + '\'' +
				", jdsj='" + jdsj + '\'' +
				", shygsj='" + shygsj + '\'' +
				", shygxm='" + shygxm + '\'' +
				", shsj='" + shsj + '\'' +
				", yhqxfje='" + yhqxfje + '\'' +
				", yfje='" + yfje + '\'' +
				", shmc='" + shmc + '\'' +
				", lxsj='" + lxsj + '\'' +
				", qrsh=" + qrsh +
				", ddzsl=" + ddzsl +
				", pjnr='" + pjnr + '\'' +
				", pjjg=" + pjjg +
				", btnCancelText='" + btnCancelText + '\'' +
				", isBtnCancelVisible=" + isBtnCancelVisible +
				", isTvPayTypeVisible=" + isTvPayTypeVisible +
				", ddje=" + ddje +
				", oid=" + oid +
				", fkzt=" + fkzt +
				", sfys=" + sfys +
				'}';
	}
}
