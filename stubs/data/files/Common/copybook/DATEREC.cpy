       01  DATE-REC.
           05  DATE-YYYYMMDD    PIC 9(8).
           05  DATE-JULIAN      PIC 9(7).
