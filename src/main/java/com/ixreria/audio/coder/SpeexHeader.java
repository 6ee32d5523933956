/*
 * Holds the fields of an 80-byte Speex header and turns them into bytes with either the NetBits or
 * the IntelBits helper, chosen by speex_code_type. Both serializers write the same fields in the
 * same order; only the helper differs.
 */
package com.ixreria.audio.coder;

import com.ixvolin.util.IntelBits;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

public class SpeexHeader {
	 // 头信息本身的长度（char[80]）
	 
	 public static final int SPEEX_HEADER_STRING_LENGTH = 8;
	 public static final int SPEEX_HEADER_VERSION_LENGTH = 20;
	 public static final int SPEEX_HEADER_LENGTH = 80;
	 
	 public static final int SPEEX_HEADER_CODE_NET = 1;
	 public static final int SPEEX_HEADER_CODE_INTEL = 2;
	 
	 /**
	  * Selects the serializer in getHeaderBytes. Any value other than SPEEX_HEADER_CODE_NET or
	  * SPEEX_HEADER_CODE_INTEL makes it return null.
	  */
	 private int speex_code_type;
	 
	 public byte[] speex_string = new byte[SPEEX_HEADER_STRING_LENGTH];
	 
	 public byte[] speex_version = new byte[SPEEX_HEADER_VERSION_LENGTH];
	 public int speex_version_id;
	 public int header_size;
	 public int rate;
	 public int mode;
	 public int mode_bitstream_version;
	 public int nb_channels;
	 public int bitrate;
	 public int frame_size;
	 public int vbr;
	 public int frames_per_packet;
	 public int extra_headers;
	 public int reserved1;
	 public int reserved2;

	 public byte [] getHeaderBytes(){
		 byte [] bytes = null;
		 switch (speex_code_type) {
		 case SPEEX_HEADER_CODE_NET:
			 bytes = getBytesByNet();
			 break;
		 case SPEEX_HEADER_CODE_INTEL:
			 bytes = getBytesByIntel();
			 break;
		 }
		 return bytes;
	 }

	 public byte [] getBytesByNet(){
		 // The buffer is sized from header_size, not from the constant. The fields written below
		 // take 8 + 20 + 13 × 4 = 80 bytes, matching SPEEX_HEADER_LENGTH.
		 byte [] head = new byte[header_size];
		 OffSet os = new OffSet(0);
		 // Every put call receives the same OffSet, so the order of these calls defines the byte
		 // layout and must stay in step with getBytesByIntel.
		 NetBits.putBytes(head,os,speex_string);
		 NetBits.putBytes(head,os,speex_version);
		 NetBits.putInt(head,os,speex_version_id);
		 NetBits.putInt(head,os,header_size);
		 NetBits.putInt(head,os,rate);
		 NetBits.putInt(head,os,mode);
		 NetBits.putInt(head,os,mode_bitstream_version);
		 NetBits.putInt(head,os,nb_channels);
		 NetBits.putInt(head,os,bitrate);
		 NetBits.putInt(head,os,frame_size);
		 NetBits.putInt(head,os,vbr);
		 NetBits.putInt(head,os,frames_per_packet);
		 NetBits.putInt(head,os,extra_headers);
		 NetBits.putInt(head,os,reserved1);
		 NetBits.putInt(head,os,reserved2);
		 return head;
	 }
	 
	 public byte [] getBytesByIntel(){
		 // Field for field the same layout as getBytesByNet, but written with IntelBits.
		 byte [] head = new byte[header_size];
		 OffSet os = new OffSet(0);
		 IntelBits.putBytes(head,os,speex_string);
		 IntelBits.putBytes(head,os,speex_version);
		 IntelBits.putInt(head,os,speex_version_id);
		 IntelBits.putInt(head,os,header_size);
		 IntelBits.putInt(head,os,rate);
		 IntelBits.putInt(head,os,mode);
		 IntelBits.putInt(head,os,mode_bitstream_version);
		 IntelBits.putInt(head,os,nb_channels);
		 IntelBits.putInt(head,os,bitrate);
		 IntelBits.putInt(head,os,frame_size);
		 IntelBits.putInt(head,os,vbr);
		 IntelBits.putInt(head,os,frames_per_packet);
		 IntelBits.putInt(head,os,extra_headers);
		 IntelBits.putInt(head,os,reserved1);
		 IntelBits.putInt(head,os,reserved2);
		 return head;
	 }
}
