/*
 * Names pages in statistics. Each constant's name() is a key in StatHelper's label map, so
 * renaming a constant makes its label fall back to the raw name.
 */
package com.pelverix.model.tj;

public enum StatPageType {
    launcher,
    background,
    page_self,
    ge_ren_zhong_xin,
    login,
    tui_song,
    kai_pin,
    shu_jia,
    qian_dao,
    qian_dao_tui_jian,
    jin_xuan,
    mian_fei,
    xin_yuan_shu_dan,
    xiang_qing,
    yu_du,
    man_hua_yu_du,
    fen_lei,
    tan_chuang,
    jin_ri_bi_du,
    shou_suo_jie_guo,
    shou_suo,
    shu_dan_xiang_qing,
    vip_shu_ku,
    vip_zhu_ye,
    xiao_xi_zhong_xin,
    yun_shu_jia_fen_lei,
    shu_ku,
    fa_xian,
    h5,
    xin_shou_ren_wu,
    jin_ri_bi_du_added_for_book_shelf,
    shu_wei_tui_jiang,
    widget
}
