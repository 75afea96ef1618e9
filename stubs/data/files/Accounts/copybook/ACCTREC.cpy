       01  ACCT-REC.
           05  ACCT-NUMBER      PIC 9(10).
           05  ACCT-NAME        PIC X(30).
           05  ACCT-BALANCE     PIC S9(11)V99 COMP-3.
