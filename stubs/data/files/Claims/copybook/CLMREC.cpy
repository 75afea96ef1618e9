       01  CLM-REC.
           05  CLM-ID           PIC 9(12).
           05  CLM-AMOUNT       PIC S9(9)V99 COMP-3.
