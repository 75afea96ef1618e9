       01  COMM-AREA.
           05  COMM-TRAN-ID     PIC X(4).
           05  COMM-RETURN-CODE PIC S9(4) COMP.
