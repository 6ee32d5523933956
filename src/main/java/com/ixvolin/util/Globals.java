/*
 * Shared constants for input checks and random generation, used by implementing or naming this
 * interface. It holds character sets for digits, letters, whitespace and phone delimiters, plus
 * sets built from them by concatenation. For example, VALID_PHONE_CHARS is "0123456789()- ", and
 * VALID_PHONE_CHARS_WORLD puts a "+" in front of that. MSISDN length bounds are 11 and 21, drawn
 * from DIGITS only. DAYS_IN_MONTH starts with January at index 0 and gives February 29, its most
 * in any year. RANDOM_STRING (0) and RANDOM_NUMBER (1) select what a random generator produces.
 */
package com.ixvolin.util;

//****************************************************************************
//              INTERFACE GLOBALS
//****************************************************************************
//---------------------------- Class Globals ---------------------------------------                                                               

public interface Globals {
//--------------------------------------------------------------------
// BASIC INTERFACE
//--------------------------------------------------------------------
/**
 * 基本的一般性定义
 */
/** 版本号 */
public static final String VERSION="V1.0.1R0248701";

/** 是否为空返回*/
public static final boolean DEFAULT_EMPTY_OK=false;

/** 小数点的定义*/
public static final String DECIMAL_POING_DELIMITER=".";

/** 数字定义*/
public static final String DIGITS="0123456789";


/* 非数字有效字符定义*/
/** 电话号码分隔符*/
public static final String PHONE_NUMBER_DELIMITERS = "()- ";
/** 空格*/
public static final String WHITE_SPACE = " \t\n\r";
/** 小写字母 */
public static final String LETTERS_LOWERCASE="abcdefghijklmnopqrstuvwxyz";
/** 大写字母*/
public static final String LETTERS_UPPERCASE="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
/** 包含大小写字母*/
public static final String LETTERS=LETTERS_LOWERCASE+LETTERS_UPPERCASE;



/** 数字+分隔符*/
public static final String VALID_PHONE_CHARS=DIGITS+PHONE_NUMBER_DELIMITERS;
/** 世界电话号码*/
public static final String VALID_PHONE_CHARS_WORLD="+"+VALID_PHONE_CHARS;


/** MSISDN格式的号码中最小的位数 */
public static final int VALID_MSISDN_MINLEN=11;
/** MSISDN格式的号码中最大的位数 */
public static final int VALID_MSISDN_MAXLEN=21;
/** MSISDN中有效的字符集合 */
public static final String VALID_MSISDN_CHARS=DIGITS;


/* 判断是否为日历函数的参数定义*/
/** 每月天数定义*/
public static final int DAYS_IN_MONTH[]={31,29,31,30,31,30,31,31,30,31,30,31};


/** 随机产生文字*/
public static final int RANDOM_STRING=0;
/** 随机产生数字*/
public static final int RANDOM_NUMBER=1;

}
;
