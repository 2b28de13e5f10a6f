/*
 * Keeps a fixed table that ties each barcode type number (the bizIndex from BarcodeType) to its
 * attribute names and to the symbology IDs a reader reports. It also derives the reverse lookup
 * from symbology ID to bizIndex. The constructor builds the table first and the converter second,
 * because the converter is read straight from the table. The inner Barcode class needs a manager
 * instance and uses that converter to label a scan result. The result carries the text and the
 * Base64 raw bytes with that label.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeManager {

    /**
     * バーコード種別のIDを定義する。<br>
     * <br>
     * bizIndex ... BizHub独自の定義による値<br>
     */
    enum BarcodeType {
        /**
         * Numbers skip 6–8, 10, 19, 20 and 28. Each constant has exactly one entry in
         * generateBarcodeMap, keyed by this number.
         */
        EAN13_JAN13(1),
        EAN8_JAN8(2),
        UPC_E(3),
        UPC_A(4),
        AZTEC(5),
        ITF(9),
        CODE_128(11),
        CODE_93(12),
        CODE_39(13),
        CODABAR(14),
        CODE_32(15),
        MSI_Plessey(16),
        QR(17),
        GS1_DATABAR(18),
        GS1_COMOISITE(21),
        HANXIN(22),
        GS1_128(23),
        MAXICODE(24),
        PDF417(25),
        DATA_MATRIX(26),
        MICRO_PDF(27),
        STF(29);

        private final int bizIndex;

        BarcodeType(int bizIndex) {
            this.bizIndex = bizIndex;
        }

        public int getBizIndex() {
            return this.bizIndex;
        }
    }

    /**
     * These equal the attribute strings registered for CODE_39 and GS1_COMOISITE in
     * generateBarcodeMap.
     */
    public static final String ATTR_CODE_39    = "CODE39";
    public static final String ATTR_COMPOSITE  = "COMPOSITE";

    /**
     * バーコード読取機能の状態を保持するIFです
     */
    public interface IBarcodeState {
        /**
         * Each call to the implementations here builds a fresh list. The list can be empty:
         * CODE_32 has no attribute.
         */
        List<String> getAttribute();
        /**
         * One entry may list several IDs, and no ID appears under two entries, which keeps the
         * reverse converter one-to-one.
         */
        List<Integer> getSymbologyID();
    }

    /**
     * Keyed by bizIndex; assigned once in the constructor.
     */
    private final HashMap<Integer, IBarcodeState> m_barcodes;
    /**
     * Keyed by symbology ID and valued by bizIndex; 25 IDs map onto 22 bizIndex values.
     */
    private final HashMap<Integer, Integer> m_barcodeTypeConverter;

    /**
     * The order matters: generateConverter iterates m_barcodes, so building it before the table
     * would throw a NullPointerException.
     */
    BarcodeManager() {
        m_barcodes = generateBarcodeMap();
        m_barcodeTypeConverter = generateConverter();
    }

    // return Map(BizIndex, BarcodeState)
    public HashMap<Integer, IBarcodeState> getBarcodes() {
        // Returns the internal map itself, and the converter is not rebuilt if a caller changes
        // it.
        return m_barcodes;
    }

    /**
     * Inverts the table, so every symbology ID of every entry becomes a key pointing back at its
     * bizIndex. For example, GS1_DATABAR with key 18 yields 30→18, 31→18 and 32→18. If two entries
     * ever shared an ID, whichever HashMap iterates last would win.
     */
    public HashMap<Integer, Integer> generateConverter() {
        final HashMap<Integer, Integer> r = new HashMap<Integer, Integer>();

        for (Map.Entry<Integer, IBarcodeState> e : m_barcodes.entrySet()) {
            final int key = e.getKey();
            final List<Integer> ids = e.getValue().getSymbologyID();
            for (int id : ids) {
                r.put(id, key);
            }
        }
        return r;
    }

    /**
     * Uses double-brace initialisation: an anonymous HashMap subclass whose initialiser puts one
     * anonymous IBarcodeState per BarcodeType.
     */
    private HashMap<Integer, IBarcodeState> generateBarcodeMap() {
        // bizIndex とバーコード状態(属性・シンボルID)を対応付ける
        return new HashMap<Integer, IBarcodeState>() {
            {
                // EAN13_JAN13 becomes key 1, so a reported ID of 8 converts back to 1.
                put(BarcodeType.EAN13_JAN13.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("EAN13");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(8);} };
                    }
                });
                // EAN8_JAN8 is key 2 and reports ID 7.
                put(BarcodeType.EAN8_JAN8.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("EAN8");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(7);} };
                    }
                });
                put(BarcodeType.UPC_E.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("UPCE");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(9);} };
                    }
                });
                put(BarcodeType.UPC_A.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("UPCA");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(10);} };
                    }
                });
                // AZTEC is key 5, so a reported ID of 260 converts back to 5.
                put(BarcodeType.AZTEC.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("AZTEC");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(260);} };
                    }
                });
                // ITF is key 9 but reports ID 17, which is also QR's bizIndex; the two numbering
                // schemes are unrelated and must not be mixed.
                put(BarcodeType.ITF.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("ITF");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(17);} };
                    }
                });
                // CODE_128 is key 11 and reports ID 2, while GS1_128 reports the neighbouring ID
                // 3.
                put(BarcodeType.CODE_128.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("CODE128");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(2);} };
                    }
                });
                put(BarcodeType.CODE_93.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("CODE93");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(14);} };
                    }
                });
                // CODE_39 is key 13 with ID 13, the only entry whose two numbers coincide.
                put(BarcodeType.CODE_39.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            { add("CODE39");}
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(13);} };
                    }
                });
                // CODE_32 (key 15) has an empty attribute list, but it still contributes ID 35 to
                // the converter, so such reads are labelled 15.
                put(BarcodeType.CODE_32.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>();
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(35);} };
                    }
                });
                // CODABAR (14) is put after CODE_32 (15); insertion order has no effect on a
                // HashMap.
                put(BarcodeType.CODABAR.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("CODABAR");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(16);} };
                    }
                });
                // MSI_Plessey (key 16) has two attribute names and two IDs, and both 28 and 29
                // convert to 16. ID 29 here is unrelated to STF, whose bizIndex is 29.
                put(BarcodeType.MSI_Plessey.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("MSIPLSY");
                                add("PLSY");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() {
                            {
                                add(28);
                                add(29);
                            }
                        };
                    }
                });
                put(BarcodeType.QR.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("QR");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(258);} };
                    }
                });
                // GS1_DATABAR (key 18) lists IDs 30, 31 and 32, all converted to 18, under the
                // single attribute RSS.
                put(BarcodeType.GS1_DATABAR.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("RSS");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() {
                            {
                                add(30);
                                add(31);
                                add(32);
                            }
                        };
                    }
                });
                // The attribute here equals ATTR_COMPOSITE; key 21 is paired with ID 270.
                put(BarcodeType.GS1_COMOISITE.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("COMPOSITE");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(270);} };
                    }
                });
                // HANXIN is key 22, with the attribute CSC and ID 263.
                put(BarcodeType.HANXIN.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("CSC");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(263);} };
                    }
                });
                // GS1_128 is key 23 but reports ID 3, which is also UPC_E's bizIndex; an ID passed
                // where a bizIndex is expected would pick the wrong type.
                put(BarcodeType.GS1_128.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("UCCEAN128");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(3);} };
                    }
                });
                // MAXICODE is key 24 and reports ID 262.
                put(BarcodeType.MAXICODE.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("MAXIC");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(262);} };
                    }
                });
                put(BarcodeType.PDF417.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("PDF417");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(256);} };
                    }
                });
                put(BarcodeType.DATA_MATRIX.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("DM");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(261);} };
                    }
                });
                put(BarcodeType.MICRO_PDF.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("MICROPDF");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(257);} };
                    }
                });
                // STF is key 29 and reports ID 25, with the attribute IND25; 25 is also PDF417's
                // bizIndex.
                put(BarcodeType.STF.getBizIndex(), new IBarcodeState() {
                    @Override
                    public List<String> getAttribute() {
                        return new ArrayList<String>() {
                            {
                                add("IND25");
                            }
                        };
                    }
                    @Override public List<Integer> getSymbologyID() {
                        return new ArrayList<Integer>() { { add(25);} };
                    }
                });
            }
        };
    }

    /** 配信するBarcodeを構築する */
    class Barcode {
        /**
         * Sentinel type meaning nothing was resolved; no table key is negative, so it cannot
         * collide with a real bizIndex.
         */
        final private int READ_BARCODE_FAILURE = -1;

        /**
         * These defaults keep the getters from returning null until a setter stores one.
         */
        private String encodedBarcode = "";
        private String charBarcode    = "";
        private int    barcodeType = READ_BARCODE_FAILURE;

        public String getEncodedBarcode() {
            return encodedBarcode;
        }

        public String getCharBarcode() {
            return charBarcode;
        }

        public int getBarcodeType() {
            return barcodeType;
        }

        /**
         * Stores the Base64 text rather than the bytes. With DEFAULT flags Android wraps long
         * output and ends it with a newline.
         */
        public void setEncodedBarcode(byte[] encodedBarcode) {
            this.encodedBarcode = Base64.encodeToString(encodedBarcode, Base64.DEFAULT);
        }

        public void setCharBarcode(String charBarcode) {
            this.charBarcode = charBarcode;
        }

        /**
         * シンボルIDをbizIndexに変換して設定する
         * @param nativeBarType シンボルID
         */
        public void setBarcodeType(int nativeBarType) {
            // With no converter available, the type is forced to the sentinel.
            if(m_barcodeTypeConverter == null) {
                barcodeType = READ_BARCODE_FAILURE;
                return;
            }

            // For example, 31 gives 18 (GS1_DATABAR) and 29 gives 16 (MSI_Plessey). An unknown ID
            // leaves barcodeType as it was: -1 on a fresh Barcode, or an earlier result if the
            // object is reused.
            if(m_barcodeTypeConverter.containsKey(nativeBarType)) {
                barcodeType = m_barcodeTypeConverter.get(nativeBarType);
            }
        }
    }
}
