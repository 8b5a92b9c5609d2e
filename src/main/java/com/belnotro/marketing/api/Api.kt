/*
 * Declares the Retrofit endpoints of the marketing backend, each a POST to a PHP script relative
 * to the base URL set in ApiClient. Most calls send form-encoded fields. The four that upload a
 * file use multipart instead, with each text value wrapped in a RequestBody and the file passed as
 * an unnamed MultipartBody.Part. Login, OTP verification, OTP resend, registration and the
 * district and factory lists need no session; every other call sends user_id and uid, so the
 * caller must have those first. Each method only builds a Call, which runs when executed or
 * enqueued, and Gson decodes its response into the named model.
 */
package com.belnotro.marketing.api

import com.belnotro.marketing.model.AddInquiryModel
import com.belnotro.marketing.model.Dealer
import com.belnotro.marketing.model.Distance
import com.belnotro.marketing.model.District
import com.belnotro.marketing.model.ExpenseList
import com.belnotro.marketing.model.Factory
import com.belnotro.marketing.model.Gallery
import com.belnotro.marketing.model.HomeModel
import com.belnotro.marketing.model.InquiryList
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.model.Leave
import com.belnotro.marketing.model.Login
import com.belnotro.marketing.model.Order
import com.belnotro.marketing.model.OrderDetails
import com.belnotro.marketing.model.Product
import com.belnotro.marketing.model.Type
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

public interface Api {

    /**
     * Starts login by phone number alone; otpVerify and resendOTP send the same phone_no field and
     * decode into the same Login model.
     */
    @FormUrlEncoded
    @POST("login_marketing.php")
    fun getLogin(
        @Field("phone_no") phone_no: String
    ): Call<Login>


    /**
     * Sends the code the user entered together with the phone number, since the request carries no
     * other session value.
     */
    @FormUrlEncoded
    @POST("marketing_varify.php")
    fun otpVerify(
        @Field("phone_no") phone_no: String,
        @Field("otp") otp: String
    ): Call<Login>


    @POST("district.php")
    fun getDistrictList(
    ): Call<District>

    /**
     * Every value, including district_id, goes as text; the response is the shared InsertModel
     * rather than a Login.
     */
    @FormUrlEncoded
    @POST("register_marketing.php")
    fun register(
        @Field("name") name: String,
        @Field("phone_no") phone_no: String,
        @Field("email") email: String,
        @Field("district_id") district_id: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("marketing_resend_otp.php")
    fun resendOTP(
        @Field("phone_no") phone_no: String
    ): Call<Login>

    @FormUrlEncoded
    @POST("marketing_distance_list.php")
    fun getDistanceList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Distance>

    /**
     * Posts to add_distance.php despite the update name; date is sent exactly as the caller
     * formats it.
     */
    @FormUrlEncoded
    @POST("add_distance.php")
    fun updateDistance(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("distance") distance: String,
        @Field("date") date: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("user_location.php")
    fun userLocation(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("u_langitutde") u_latitude: String,
        @Field("u_longitutde") u_longitude: String
    ): Call<InsertModel>

    /**
     * One script handles both check-in and check-out, and the type field tells them apart; which
     * values it accepts is set by the caller.
     */
    @FormUrlEncoded
    @POST("user_checkin.php")
    fun userCheckInOut(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("type") type: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("home_marketing_v2.php")
    fun home(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<HomeModel>

    /**
     * Takes only the session pair and returns the Type model.
     */
    @FormUrlEncoded
    @POST("marketing_type_list.php")
    fun getTypeList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Type>

    /**
     * Same fields as addExpense plus expense_id; the Kotlin names date and type map to e_date and
     * type_id on the wire.
     */
    @FormUrlEncoded
    @POST("marketing_edit_expence.php")
    fun updateExpense(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("expense_id") expense_id: String,
        @Field("amount") amount: String,
        @Field("e_date") date: String,
        @Field("type_id") type: String,
        @Field("remark") remark: String
    ): Call<InsertModel>


    /**
     * The parameter named id is sent as expense_id.
     */
    @FormUrlEncoded
    @POST("marketing_delete_expence.php")
    fun deleteExpense(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("expense_id") id: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("marketing_expence_list.php")
    fun getExpenseList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<ExpenseList>

    /**
     * search is a required field, so a value must be passed on every request, not only when
     * filtering.
     */
    @FormUrlEncoded
    @POST("marketing_order_list.php")
    fun getOrderList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("search") search: String
    ): Call<Order>


    @FormUrlEncoded
    @POST("marketing_order_detail.php")
    fun getOrderDetails(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("order_id") order_id: String
    ): Call<OrderDetails>

    /**
     * Thirteen named text parts plus the file; because the file part has no name in its
     * annotation, Retrofit requires a MultipartBody.Part that carries its own form name.
     */
    @Multipart
    @POST("add_dealer.php")
    fun addDealer(
        @Part("uid") uid: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("type_id") type_id: RequestBody,
        @Part("d_name") d_name: RequestBody,
        @Part("firm_name") firm_name: RequestBody,
        @Part("gst_no") gst_no: RequestBody,
        @Part("phone_no") phone_no: RequestBody,
        @Part("center") center: RequestBody,
        @Part("district_id") district_id: RequestBody,
        @Part("security_deposit") security_deposit: RequestBody,
        @Part("d_date") d_date: RequestBody,
        @Part("payment_type") payment_type: RequestBody,
        @Part("remark") remarks: RequestBody,
        @Part file: MultipartBody.Part

    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("dealer_list.php")
    fun getDealerList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Dealer>

    /**
     * All products of the order travel in the single product field, so the caller must serialize
     * the whole list into one string; is_gst and ex_factory are also plain strings.
     */
    @FormUrlEncoded
    @POST("marketing_order_v2.php")
    fun addOrder(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("dealer_id") dealer_id: String,
        @Field("delivery_location") delivery_location: String,
        @Field("order_date") order_date: String,
        @Field("remark") remark: String,
        @Field("is_gst") is_gst: String,
        @Field("ex_factory") ex_factory: String,
        @Field("product") product: String
    ): Call<InsertModel>

    /**
     * Takes the same fields as addOrder plus order_id, so an edit resends the full order, products
     * included, rather than only the changed values.
     */
    @FormUrlEncoded
    @POST("marketing_order_edit.php")
    fun updateOrder(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("order_id") order_id: String,
        @Field("dealer_id") dealer_id: String,
        @Field("delivery_location") delivery_location: String,
        @Field("order_date") order_date: String,
        @Field("remark") remark: String,
        @Field("is_gst") is_gst: String,
        @Field("ex_factory") ex_factory: String,
        @Field("product") product: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("marketing_order_delete.php")
    fun deleteOrder(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("order_id") order_id: String
    ): Call<InsertModel>

    /**
     * The row to remove is identified by od_id, not by order_id.
     */
    @FormUrlEncoded
    @POST("marketing_product_delete.php")
    fun deleteProduct(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("od_id") od_id: String
    ): Call<InsertModel>

    /**
     * Decodes into the Product model, which is a different type from the ProductList.Product items
     * shown by ProductListAdapter.
     */
    @FormUrlEncoded
    @POST("product_list.php")
    fun getProductList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Product>

    @FormUrlEncoded
    @POST("marketing_inquiry.php")
    fun addInquiry(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("full_name") full_name: String,
        @Field("location") location: String,
        @Field("phone_no") phone_no: String,
        @Field("remark") remark: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("marketing_inquiry_list.php")
    fun getInquiryList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<InquiryList>

    @FormUrlEncoded
    @POST("marketing_inquiry_edit.php")
    fun updateInquiry(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("inquiry_id") inquiry_id: String,
        @Field("full_name") full_name: String,
        @Field("location") location: String,
        @Field("phone_no") phone_no: String,
        @Field("remark") remark: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("marketing_inquiry_delete.php")
    fun deleteInquiry(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("inquiry_id") id: String
    ): Call<InsertModel>

    /**
     * Unlike most add calls, the response decodes into AddInquiryModel rather than InsertModel, so
     * callers read that type.
     */
    @FormUrlEncoded
    @POST("marketing_leave.php")
    fun addLeave(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("from_date") from_date: String,
        @Field("to_date") to_date: String,
        @Field("reason") reason: String
    ): Call<AddInquiryModel>

    @FormUrlEncoded
    @POST("marketing_leave_list.php")
    fun getLeaveList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Leave>

    /**
     * The leave is picked by leave_id; the dates and reason are all sent again.
     */
    @FormUrlEncoded
    @POST("marketing_leave_edit.php")
    fun updateLeave(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("leave_id") leave_id: String,
        @Field("from_date") from_date: String,
        @Field("to_date") to_date: String,
        @Field("reason") reason: String
    ): Call<InsertModel>

    @FormUrlEncoded
    @POST("marketing_leave_delete.php")
    fun deleteLeave(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("leave_id") id: String
    ): Call<InsertModel>

    /**
     * Takes only the session pair and returns the Gallery model.
     */
    @FormUrlEncoded
    @POST("gallery_list.php")
    fun getGalleryList(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String
    ): Call<Gallery>

    @Multipart
    @POST("add_gallery.php")
    fun addGallery(
        @Part("uid") uid: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("text") text: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<InsertModel>

    /**
     * The file parameter is non-null, so Kotlin callers must supply a file part even when only the
     * text changes.
     */
    @Multipart
    @POST("edit_gallery.php")
    fun updateGallery(
        @Part("uid") uid: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("gallery_id") gallery_id: RequestBody,
        @Part("text") text: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<InsertModel>

    /**
     * The parameter named id is sent as gallery_id.
     */
    @FormUrlEncoded
    @POST("delete_gallery.php")
    fun deleteGallery(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("gallery_id") id: String
    ): Call<InsertModel>

    @POST("factory.php")
    fun getFactoryList(
    ): Call<Factory>

    /**
     * Like updateGallery, it requires a file part, and its response decodes into AddInquiryModel.
     */
    @Multipart
    @POST("marketing_edit_profile.php")
    fun updateProfile(
        @Part("uid") uid: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("name") name: RequestBody,
        @Part("district_id") district_id: RequestBody,
        @Part file: MultipartBody.Part

    ): Call<AddInquiryModel>

    /**
     * Sends the same fields as updateExpense except expense_id, with the same e_date and type_id
     * mapping.
     */
    @FormUrlEncoded
    @POST("marketing_add_expence.php")
    fun addExpense(
        @Field("user_id") user_id: String,
        @Field("uid") uid: String,
        @Field("amount") amount: String,
        @Field("e_date") date: String,
        @Field("type_id") type: String,
        @Field("remark") remark: String
    ): Call<InsertModel>

}
