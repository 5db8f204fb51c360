/*
 * Java callers see these functions as static methods of GaldeRiaConverter. resolveIsoCountryCode
 * and getIsoCountryCode use the same twelve-entry table, and any unlisted id yields an empty
 * string rather than null.
 */
@file:JvmName("GaldeRiaConverter")

package app.util;

import android.text.TextUtils;

import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * 将本地 [GaldeRiaItemOfMine] 转为 [GaldeRiaInfoCanApply]；
 * [getIsoCountryCode] 在 isoCountryCode 为空时按 DT01001 等 packageServiceId 映射为两位 ISO。
 */
fun GaldeRiaItemOfMine.toCanApply(): GaldeRiaInfoCanApply =
    GaldeRiaInfoCanApply().apply {
        countryCode = this@toCanApply.countryCode
        areaCode = this@toCanApply.areaCode
        // The code comes only from the packageServiceId table, e.g. DT03002 gives RU and an
        // unknown id gives an empty string.
        isoCountryCode = resolveIsoCountryCode(this@toCanApply)
        phoneNumber = this@toCanApply.phoneNumber
        providerId = this@toCanApply.providerId
        packageServiceId = this@toCanApply.packageServiceId
        userNumberIndex = this@toCanApply.userNumberIndex
    }

/**
 * Nullable receiver, so calling it on a null reference returns an empty string instead of
 * throwing.
 */
fun GaldeRiaInfoCanApply?.getIsoCountryCode(): String = when {
    this == null -> ""
    // A stored code wins: isoCountryCode CA with id DT01001 returns CA, not US.
    !TextUtils.isEmpty(this.isoCountryCode) -> this.isoCountryCode
    else -> when (this.packageServiceId) {
        "DT01001" -> "US"
        "DT02001" -> "UK"
        "DT02002" -> "CA"
        "DT03001" -> "BE"
        "DT03002" -> "RU"
        "DT03003" -> "ES"
        "DT03004" -> "SE"
        "DT03005" -> "NL"
        "DT03006" -> "UK"
        "DT04001" -> "CN"
        "DT05001" -> "UK"
        "DT05002" -> "CA"
        else -> ""
    }
}

/**
 * Same table as getIsoCountryCode, so a mapping change must go into both. Several ids share UK or
 * CA, so a code cannot be mapped back to one id.
 */
fun resolveIsoCountryCode(item: GaldeRiaItemOfMine?): String = when {
    item == null -> ""
    else -> when (item.packageServiceId) {
        "DT01001" -> "US"
        "DT02001" -> "UK"
        "DT02002" -> "CA"
        "DT03001" -> "BE"
        "DT03002" -> "RU"
        "DT03003" -> "ES"
        "DT03004" -> "SE"
        "DT03005" -> "NL"
        "DT03006" -> "UK"
        "DT04001" -> "CN"
        "DT05001" -> "UK"
        "DT05002" -> "CA"
        else -> ""
    }
}
