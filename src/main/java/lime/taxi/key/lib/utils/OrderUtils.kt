/*
 * Rebuilds a ComposingOrderData from a ParamRespOrderInfo, and also offers helpers for view
 * enabling and coupon choice. applyAddresses resolves each address from history, from the
 * settings' provider, or by one batched server lookup. It writes them through
 * setAddressesFromResponse or setAddressesFromMap, then fillOrderData copies form values, the cost
 * estimate, chosen features and the comment. Its index map keeps each locally resolved address at
 * its position, so server results fill the gaps in order.
 */
@file:JvmName("OrderUtils")

package lime.taxi.key.lib.utils

import android.view.View
import android.view.ViewGroup
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.LimeAddress
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.ParamReqAddressInfoList
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.ParamShortAddressInfo
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress
import java.util.HashMap

/**
 * Sets both flags on the view and, depth first, on every descendant.
 */
fun setEnabledRecursive(view: View, enabled: Boolean) {
	view.isEnabled = enabled
	view.isFocusable = enabled
	if (view is ViewGroup) {
		for (i in 0..view.childCount - 1) {
			setEnabledRecursive(view.getChildAt(i), enabled)
		}
	}
}

/**
 * Form entries from the response overwrite entries with the same key and leave other keys alone.
 * featureSavedValues is always cleared and is refilled only when an estimate exists.
 */
fun fillOrderData(oData: ComposingOrderData, respData: ParamRespOrderInfo){

	if(respData.formData != null) {
		for (entry in respData.formData.data.entries) {
			oData.formDataList[entry.key] = entry.value
		}
	}
	oData.setEstimCostInfoAndSync(respData.estimCostInfo)
	oData.featureSavedValues.clear()
	if(respData.estimCostInfo != null) {
		oData.featureSavedValues.addAll(respData.estimCostInfo.featureInfoList)
		val tt = respData.choosedFeatures
		// Marks each saved feature whose idx appears in choosedFeatures. Null ids are skipped, and
		// unlisted features keep the value they came with.
		for (tt1 in tt) {
			for (ftInfo in oData.featureSavedValues) {
				if (tt1!=null && tt1 == ftInfo.idx) ftInfo.value = true
			}
		}
	}
	oData.comment = respData.comment
}

/**
 * Returns false only when the server lookup returns null, and in that case data has not been
 * touched.
 */
fun applyAddresses(data:ComposingOrderData, info: ParamRespOrderInfo):Boolean{

	val mapAddressesIndexes = hashMapOf<Int, Address>()
	val addinfoList = arrayListOf<ParamShortAddressInfo>()

	val session = ClientService.getInstance()
	// When an address matches a history entry by idx, it is stored under its position and is not
	// sent to the server.
	addresses@ for(ain_adr in info.addressList){
		if(ain_adr.serAddress is SerializedLimeAddress){
			val addressProvider = AddressHistoryProvider.getInstance()
			val lalist = addressProvider.getLastAddressList()
			for(ar in lalist){
				if(ar.address is LimeAddress){
					if((ain_adr.serAddress as SerializedLimeAddress).idx == (ar.address as LimeAddress).getAddressInfo().idx) {
						mapAddressesIndexes.put(info.addressList.indexOf(ain_adr),ar.address)
						continue@addresses
					}
				}
			}
			// Lime addresses with no history match are queued for the lookup by idx and type.
			addinfoList.add(ParamShortAddressInfo((ain_adr.serAddress as SerializedLimeAddress).idx, ain_adr.serAddress.type))
		} else {
			val idx = info.addressList.indexOf(ain_adr)
			mapAddressesIndexes.put(
					idx,
					session.settings.addressProvider.toAddress(ain_adr.serAddress)
			)
		}
	}
	if(addinfoList.size > 0) {
		var req = ParamReqAddressInfoList()
		req.authRec = session.settings.authRec
		req.addressInfoList.addAll(addinfoList)
		val response = session.getAddressesInfo(req)
		if (response != null) {

			// Only a server-built address in position 0 gets this comment.
			val firstAddressComment = (info.addressList.first().serAddress as? SerializedLimeAddress)?.comment

			setAddressesFromResponse(data, response.adrlist, mapAddressesIndexes, firstAddressComment)
			fillOrderData(data, info)

			return true
		}
		return false
	} else {
		setAddressesFromMap(data, mapAddressesIndexes)
		fillOrderData(data, info)
		return true
	}
}

/**
 * Returns the coupon with the highest nominal among those sharing the earliest end time. If no
 * coupon has an end time, it returns the highest nominal overall, and null for an empty list. For
 * example, A(end 5, 100), B(end 5, 300) and C(end 9, 500) give B.
 */
fun pickBestCoupon(coupons: List<CouponInfo>): CouponInfo? {
	val scoupons = coupons.filter { it.dateEnd != null }.groupBy { it.dateEnd!!.time }
	val choosed = scoupons.minByOrNull { it.key }
	var result: CouponInfo? = null
	if (choosed != null) {
		for (cp in choosed.value) {
			if (result == null || result.nominal < cp.nominal) {
				result = cp
			}
		}
		if (result != null) return result
	}

	for (cp in coupons) {
		if (result == null || result.nominal < cp.nominal) {
			result = cp
		}
	}
	return result
}

/**
 * Each position takes its mapped address, or else the next server result. For example, map {1: X}
 * with results [R0, R1] gives R0, X, R1.
 */
fun setAddressesFromResponse(data: ComposingOrderData, serAdrlist: List<RespAddressInfo>, mapAddressesIndexes: HashMap<Int, Address>, comment:String?) {
	data.cleanAddresses()
	var addrIndex = 0
	val lastIdx = serAdrlist.size + mapAddressesIndexes.size - 1
	for (i in 0..lastIdx) {
		// getNthIdent counts from 1.
		val adrident = data.getNthIdent(i + 1)

		if (i > data.addressList.size-1) data.addAddress()

		if (mapAddressesIndexes[i] != null) {
			data.setAddressByIdent(mapAddressesIndexes[i]!!, adrident)
		} else {
			data.setAddressByIdent(LimeAddress.create(serAdrlist[addrIndex], if(i == 0) comment else null), adrident)
			addrIndex++
		}
	}
}

/**
 * Positions follow the map's iteration order and run consecutively from 0, not by key.
 */
fun setAddressesFromMap(data: ComposingOrderData, indexedAddresses:Map<Int, Address>) {
	data.cleanAddresses()
	val lst = indexedAddresses.toList()

	for (adrPair in lst) {
		val idx = lst.indexOf(adrPair)
		if (idx > data.addressList.size-1) data.addAddress()
		val adrident = data.getNthIdent(idx + 1)
		data.setAddressByIdent(adrPair.second, adrident)
	}
}
