package com.wx.alarm.ontime.ui.alarm.util

import com.wx.alarm.ontime.ui.alarm.worldtime.model.CityItem
import com.wx.alarm.ontime.util.TTMmkvUtil

/**
 * The saved world clocks. Inserting a city whose id is already saved replaces it.
 */
object ZonesTimeUtils {
    private const val KEY = "city_list"

    fun getCityList(): ArrayList<CityItem> = loadList(KEY)

    fun insertCity(city: CityItem) = putById(KEY, city) { it.id }

    fun deleteCityList(city: CityItem) = removeById<CityItem>(KEY, city.id) { it.id }

    fun clearCity() = TTMmkvUtil.set(KEY, null as String?)
}
