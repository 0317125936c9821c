// Part of stubs/server, the stand-in for the app's backend (see BackendServer).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backend's state, read from backend-data.json and then changed by the requests. Field names
 * are the JSON keys the app reads, so most entities are sent as they are.
 */
class Data {
    List<String> stateNames;
    String defaultPhoto;
    List<City> cities;
    List<Category> modules;
    List<Channel> channels;
    List<Product> products;
    List<Banner> banners;
    List<Item> resources;
    Apk apk;
    List<PhotoGroup> photos;
    List<Engineer> engineers;
    List<Evaluation> evaluations;
    List<User> users;
    List<Address> addresses;
    List<Order> orders;
    List<Voucher> vouchers;
    List<Msg> messages;
    List<Full> schedule;
    Map<String, Page> pages;
    List<Feedback> feedback = new ArrayList<>();

    static class City { String City, CityID, IP, Domain; }

    /** An order-list filter: the order Types it covers (ChannelID 0 covers all). */
    static class Category { int ChannelID; String ChannelName; List<Integer> Types = new ArrayList<>(); }

    /** A parent channel (code from DensityUtils.ChannelCode) and its sub-services. */
    static class Channel { String Code, Name, Summary = ""; List<Sub> Subs; }

    /** A sub-service; Prices maps CityID to price, and a city without a price is not served. */
    static class Sub { String ChanneCode, ChannelID, ChannelName, Description = "", PriceUnit = "", TimeDuration = "0"; Map<String, String> Prices; }

    /** IsSmart: "1" smart lock, "0" campaign, "2" a part an engineer may add to an order. */
    static class Product { String ProductID, ProductName, ChannelCode, ChannelID, Description = "", Price, Count = "1", ProductProperty = "", Image, IsSmart; List<String> Cities; }

    static class Banner { String Key, Path, URL = "", Type = "0"; }

    static class Item { String Name, Version, Address; }

    static class Apk { int UpgradeID, Type, SystemType; String Name, Version, Address; }

    static class PhotoGroup { String Sex; List<Photo> ArrayPhoto; }

    static class Photo { String Photo; }

    /** Star and ServiceNumber are the base values before this server's evaluations and orders. */
    static class Engineer { int EID, Age, ServiceNumber, Star; String Name, Sex, MemberShip, PhotoImage, CityID; double X, Y; List<String> Channels; List<Cert> Certificate = new ArrayList<>(); }

    static class Cert { String Description, CreateDate; }

    static class Evaluation { int EvaluationID, EID, OrderID, Star; String Comment, Mobile, EvaluationName, CreateDate; }

    /** Password is the plain password; Salts are those issued by GetSalt and not yet used. */
    static class User { int memberID, Account; String Mobile, MemberName = "", Password, PhotoImage, Sex = ""; List<String> Tokens = new ArrayList<>(), Salts = new ArrayList<>(); }

    static class Address { int AddressID, MemberID; String Address, BuildNo = "", ContactTel = "", X = "0", Y = "0"; }

    /** AppointmentDate is "yyyy-MM-dd|slot"; Pending holds extra items awaiting the user's confirmation. */
    static class Order {
        int OrderID, MemberID, Type, OrderType, State = 1, IsComment, PayPrice;
        String OrderCode, CreateDate, ChannelCode, ChannelName, CityID = "1", Address, BuildNo = "", ContactTel = "", MoreDetail = "",
                X = "0", Y = "0", AppointmentDate = "", TimeSize = "0", IsSelectSMLTool = "false", TotalPrice, ConsultDate = "";
        List<Integer> EIDs = new ArrayList<>();
        List<Line> ShoppingCar = new ArrayList<>(), Pending = new ArrayList<>();
        List<Step> Process = new ArrayList<>();
    }

    static class Line { String ProductID, ProductName, Price, Image, ChannelID; int Count; }

    static class Step { String ProcessName, ProcessTime; }

    static class Voucher { int MemberID, ISPay; String Voucherp, VoucherpName, Price, CreateDate, EndDate, OUTOrderType, Descrption, VouDescrption; }

    static class Msg { int MsgID, MemberID, MsgType; String MsgDate, Content; }

    /** Slots (0 = 08:00 ... 20 = 18:00) full on the day Day days from today. */
    static class Full { String CityID, ChannelCode; int Day; List<Integer> Slots; }

    static class Page { String Title, Body; }

    static class Feedback { String Content, Mobile, CreateDate; }
}
