/*
 * Plain data holder for one order, with JavaBean getters and setters and no logic. Every field
 * starts as null, nothing is checked or converted, and each accessor reads or writes only its own
 * field. Related data is held both as id strings and as nested objects. Unlike ListPayee it is not
 * Serializable, so Java serialization of an instance fails as the class stands.
 */
package com.cyrator.modes;

import java.util.List;

public class OrderDetail {
    /**
     * The only boxed number among the fields: it stays null when never set, so unboxing it into an
     * int throws NullPointerException.
     */
    private Integer payState;
    /**
     * Counts such as this one, totalNum and surNum are held as text; callers must parse them and
     * handle null or non-numeric values themselves.
     */
    private String arriveNum;
    private String arriveTime;
    private String arriveWay;
    private String backWay;
    /**
     * A plain String here, whereas ListPayee holds a Bank object; changing the type changes what a
     * bean mapper expects for this property.
     */
    private String bank;
    private String btc;
    private String category;
    private String cno;
    private String collection;
    private String comment;
    /**
     * Setting company leaves companyId unchanged and the reverse, so code reading one must not
     * assume the other matches.
     */
    private OrderCompany company;
    private String companyId;
    private String cost;
    /**
     * Times are Strings with no parsing here, so their format is exactly whatever was stored.
     */
    private String createTime;
    private String customerId;
    /**
     * The dest-prefixed group (address, amount, area, city, mobile, name, no, province, time, cc,
     * csc, pc) mirrors the st-prefixed group below field for field; the two sets are independent
     * and nothing copies between them.
     */
    private String destAddress;
    private String destAmount;
    private String destArea;
    private String destCity;
    private String destMobile;
    private String destName;
    private String destNo;
    private String destProvince;
    private String destTime;
    private String destcc;
    private String destcsc;
    private String destpc;
    /**
     * driveId and driverId are separate fields with separate accessors; neither is derived from
     * the other or from driver.
     */
    private String driveId;
    private String driveState;
    private Driver driver;
    private String driverId;
    private String file;
    private String gpsEnd;
    private String gpsStart;
    private String id;
    private String invoice;
    private String isDel;
    private String isSafe;
    private String loc;
    private String maxTon;
    private String maxVolume;
    /**
     * Money and measure values (money, price, cost, amount, volume, maxTon, maxVolume) are
     * Strings, so no arithmetic or rounding happens here and the text is returned exactly as set.
     */
    private String money;
    private String name;
    private String ono;
    private String orderTime;
    private String payTime;
    /**
     * Both payee and payeeId are stored; the nested Payee is the same type that SkManageAdapter
     * lists.
     */
    private Payee payee;
    private String payeeId;
    private String pickupTime;
    private String price;
    private String receiptUrl;
    private String amount;
    private String remark;
    private String repeat;
    private String rgTime;
    private String sno;
    private String snt;
    private String stAddress;
    private String stAmount;
    private String stArea;
    private String stCity;
    private String stMobile;
    private String stName;
    private String stNo;
    private String stProvince;
    private String stTime;
    /**
     * State is text here, so comparisons must use string values, and null means it was never set.
     */
    private String state;
    private String stcc;
    private String stcsc;
    private String stpc;
    private String tno;
    private String traffic;
    private String trail;
    private String transportWay;
    /**
     * The nested truck sits alongside truckId, and replacing one leaves the other as it was.
     */
    private Truck truck;
    private String truckId;
    private String tstc;
    private String type;
    private String updateTime;
    private String volume;
    private String way;
    private String wbFlow;
    private String totalNum;
    private String surNum;
    /**
     * Holds FenDetail entries independently of the wbFlow string; it is null until setWbFlowList
     * is called.
     */
    private List<FenDetail> wbFlowList;
    /**
     * startLoc and endLoc are objects, separate from the gpsStart, gpsEnd and loc strings above.
     */
    private StartLoc startLoc;
    private EndLoc endLoc;

    /**
     * Accessor names define the bean property names, so renaming a getter or setter renames the
     * property seen by reflection-based mappers such as fastjson.
     */
    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getSurNum() {
        return surNum;
    }

    public void setSurNum(String surNum) {
        this.surNum = surNum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through the result changes
     * this order's list.
     */
    public List<FenDetail> getWbFlowList() {
        return wbFlowList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getWbFlowList.
     */
    public void setWbFlowList(List<FenDetail> wbFlowList) {
        this.wbFlowList = wbFlowList;
    }

    /**
     * May return null; check for null or compare with equals before treating it as an int.
     */
    public Integer getPayState() {
        return payState;
    }

    /**
     * Accepts null, which sets the value back to unset.
     */
    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public String getArriveNum() {
        return arriveNum;
    }

    public void setArriveNum(String arriveNum) {
        this.arriveNum = arriveNum;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getArriveWay() {
        return arriveWay;
    }

    public void setArriveWay(String arriveWay) {
        this.arriveWay = arriveWay;
    }

    public String getBackWay() {
        return backWay;
    }

    public void setBackWay(String backWay) {
        this.backWay = backWay;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBtc() {
        return btc;
    }

    public void setBtc(String btc) {
        this.btc = btc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCno() {
        return cno;
    }

    public void setCno(String cno) {
        this.cno = cno;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored reference, so changes made to the returned company are seen by every
     * holder of this order.
     */
    public OrderCompany getCompany() {
        return company;
    }

    public void setCompany(OrderCompany company) {
        this.company = company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public String getDestAmount() {
        return destAmount;
    }

    public void setDestAmount(String destAmount) {
        this.destAmount = destAmount;
    }

    public String getDestArea() {
        return destArea;
    }

    public void setDestArea(String destArea) {
        this.destArea = destArea;
    }

    public String getDestCity() {
        return destCity;
    }

    public void setDestCity(String destCity) {
        this.destCity = destCity;
    }

    public String getDestMobile() {
        return destMobile;
    }

    public void setDestMobile(String destMobile) {
        this.destMobile = destMobile;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getDestNo() {
        return destNo;
    }

    public void setDestNo(String destNo) {
        this.destNo = destNo;
    }

    public String getDestProvince() {
        return destProvince;
    }

    public void setDestProvince(String destProvince) {
        this.destProvince = destProvince;
    }

    public String getDestTime() {
        return destTime;
    }

    public void setDestTime(String destTime) {
        this.destTime = destTime;
    }

    public String getDestcc() {
        return destcc;
    }

    public void setDestcc(String destcc) {
        this.destcc = destcc;
    }

    public String getDestcsc() {
        return destcsc;
    }

    public void setDestcsc(String destcsc) {
        this.destcsc = destcsc;
    }

    public String getDestpc() {
        return destpc;
    }

    public void setDestpc(String destpc) {
        this.destpc = destpc;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getDriveState() {
        return driveState;
    }

    public void setDriveState(String driveState) {
        this.driveState = driveState;
    }

    /**
     * Returns the object that was passed to setDriver, so edits through it change this order's
     * driver.
     */
    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getGpsEnd() {
        return gpsEnd;
    }

    public void setGpsEnd(String gpsEnd) {
        this.gpsEnd = gpsEnd;
    }

    public String getGpsStart() {
        return gpsStart;
    }

    public void setGpsStart(String gpsStart) {
        this.gpsStart = gpsStart;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    /**
     * Because the getter is getIsDel, the bean property is "isDel", and the value is text rather
     * than a boolean.
     */
    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    /**
     * Also text, so checks must compare strings rather than test a boolean.
     */
    public String getIsSafe() {
        return isSafe;
    }

    public void setIsSafe(String isSafe) {
        this.isSafe = isSafe;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getMaxTon() {
        return maxTon;
    }

    public void setMaxTon(String maxTon) {
        this.maxTon = maxTon;
    }

    public String getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(String maxVolume) {
        this.maxVolume = maxVolume;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOno() {
        return ono;
    }

    public void setOno(String ono) {
        this.ono = ono;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * Returns the nested Payee reference; payeeId is not consulted.
     */
    public Payee getPayee() {
        return payee;
    }

    public void setPayee(Payee payee) {
        this.payee = payee;
    }

    public String getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(String payeeId) {
        this.payeeId = payeeId;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    /**
     * Text value; compare or format it as a String, or check for null before parsing it.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getRgTime() {
        return rgTime;
    }

    public void setRgTime(String rgTime) {
        this.rgTime = rgTime;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getSnt() {
        return snt;
    }

    public void setSnt(String snt) {
        this.snt = snt;
    }

    public String getStAddress() {
        return stAddress;
    }

    public void setStAddress(String stAddress) {
        this.stAddress = stAddress;
    }

    public String getStAmount() {
        return stAmount;
    }

    public void setStAmount(String stAmount) {
        this.stAmount = stAmount;
    }

    public String getStArea() {
        return stArea;
    }

    public void setStArea(String stArea) {
        this.stArea = stArea;
    }

    public String getStCity() {
        return stCity;
    }

    public void setStCity(String stCity) {
        this.stCity = stCity;
    }

    public String getStMobile() {
        return stMobile;
    }

    public void setStMobile(String stMobile) {
        this.stMobile = stMobile;
    }

    public String getStName() {
        return stName;
    }

    public void setStName(String stName) {
        this.stName = stName;
    }

    public String getStNo() {
        return stNo;
    }

    public void setStNo(String stNo) {
        this.stNo = stNo;
    }

    public String getStProvince() {
        return stProvince;
    }

    public void setStProvince(String stProvince) {
        this.stProvince = stProvince;
    }

    public String getStTime() {
        return stTime;
    }

    public void setStTime(String stTime) {
        this.stTime = stTime;
    }

    /**
     * Returns null until setState is called.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStcc() {
        return stcc;
    }

    public void setStcc(String stcc) {
        this.stcc = stcc;
    }

    public String getStcsc() {
        return stcsc;
    }

    public void setStcsc(String stcsc) {
        this.stcsc = stcsc;
    }

    public String getStpc() {
        return stpc;
    }

    public void setStpc(String stpc) {
        this.stpc = stpc;
    }

    public String getTno() {
        return tno;
    }

    public void setTno(String tno) {
        this.tno = tno;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getTrail() {
        return trail;
    }

    public void setTrail(String trail) {
        this.trail = trail;
    }

    public String getTransportWay() {
        return transportWay;
    }

    public void setTransportWay(String transportWay) {
        this.transportWay = transportWay;
    }

    /**
     * Returns the stored Truck reference; truckId is kept separately.
     */
    public Truck getTruck() {
        return truck;
    }

    public void setTruck(Truck truck) {
        this.truck = truck;
    }

    public String getTruckId() {
        return truckId;
    }

    public void setTruckId(String truckId) {
        this.truckId = truckId;
    }

    public String getTstc() {
        return tstc;
    }

    public void setTstc(String tstc) {
        this.tstc = tstc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the volume text unparsed; it may be null or empty, depending on what was set.
     */
    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    /**
     * Text value held apart from wbFlowList; setting one leaves the other unchanged.
     */
    public String getWbFlow() {
        return wbFlow;
    }

    public void setWbFlow(String wbFlow) {
        this.wbFlow = wbFlow;
    }

    /**
     * Returns the stored StartLoc reference, or null if it was never set.
     */
    public StartLoc getStartLoc() {
        return startLoc;
    }

    public void setStartLoc(StartLoc startLoc) {
        this.startLoc = startLoc;
    }

    public EndLoc getEndLoc() {
        return endLoc;
    }

    /**
     * Each field here has a matching getter and setter; a new field needs both to act as a
     * read-write bean property.
     */
    public void setEndLoc(EndLoc endLoc) {
        this.endLoc = endLoc;
    }
}
