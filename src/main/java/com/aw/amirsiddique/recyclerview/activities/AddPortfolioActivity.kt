package com.aw.amirsiddique.recyclerview.activities

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

//returns string built from the given date and the current time, including seconds, used as db key. first key is this string itself
//2nd key is long representation. 3rd formatted date as shown in textview
fun dateAsStringAndInt(dateSpecified: Date): Triple<String, Long, String> {
    val dateSpecifiedAsCalendarObject = Calendar.getInstance()
    dateSpecifiedAsCalendarObject.time = dateSpecified

    // A separate instance supplies the current clock time.
    val currentTime = Calendar.getInstance()
    val year = dateSpecifiedAsCalendarObject[Calendar.YEAR].toString()
    // Calendar.MONTH counts from zero, so one is added.
    val month = dateSpecifiedAsCalendarObject[Calendar.MONTH] + 1
    val monthAsString = month.toString()
    val date = dateSpecifiedAsCalendarObject[Calendar.DAY_OF_MONTH]
    val dateAsString = date.toString()
    val hour = currentTime[Calendar.HOUR_OF_DAY]
    val hourAsString = hour.toString()
    val minute = currentTime[Calendar.MINUTE]
    val minuteAsString = minute.toString()
    val second = currentTime[Calendar.SECOND]
    val secondAsString = second.toString()

    // Digits follow yyyyMMddHHmmss, each part zero-padded, e.g. month 3, day 7, 9:05:04 gives
    // yyyy0307090504.
    val dateAsInteger = (year + (if (month <= 9) "0$monthAsString" else monthAsString) +
            (if (date <= 9) "0$dateAsString" else dateAsString) +
            (if (hour <= 9) "0$hourAsString" else hourAsString) +
            (if (minute <= 9) "0$minuteAsString" else minuteAsString) +
            (if (second <= 9) "0$secondAsString" else secondAsString)).toLong()

    // The month name follows the default locale.
    val simpleDateFormat = SimpleDateFormat("MMM dd, yyyy")
    val dateAsString2 = simpleDateFormat.format(dateSpecified)
    // The first element is the same digits as dateAsInteger, kept as text.
    return Triple((year + (if (month <= 9) "0$monthAsString" else monthAsString) +
            (if (date <= 9) "0$dateAsString" else dateAsString) +
            (if (hour <= 9) "0$hourAsString" else hourAsString) +
            (if (minute <= 9) "0$minuteAsString" else minuteAsString) +
            (if (second <= 9) "0$secondAsString" else secondAsString)), dateAsInteger, dateAsString2)
}
