package com.raltedor.microcanales.business

import com.raltedor.microcanales.R

enum class Section(val mdl: SectionMdl){//definimos el enum pero decimos que tipo de dato vamos a recibir en este caso,
    //usar una data class
    MI_TALLER(SectionMdl(R.string.Lorem_ipsum,true)),
    INICIO(SectionMdl(R.string.Lorem_ipsum, false,R.drawable.space_invader))


    ;
    /**
     * Fields are var on one instance per entry, so any change shows wherever that entry is used.
     */
    data class SectionMdl(
        var textResId: Int,
        var isTitle: Boolean,
        var iconResId: Int?=null
    )//RESID significa resource id
}
