; PEPE-16 test program: a division by zero runs its handler (exception 5), which sets R7;
; then R7 goes to the output peripheral.
            PLACE   0
start:      MOV     SP, 7000H
            MOV     BTE, vectors
            MOV     R1, 10
            MOV     R2, 0
            DIV     R1, R2              ; division by zero
            MOV     R4, 8000H
            MOV     [R4], R7
end:        JMP     end

div0:       MOV     R7, 0D0H
            RFE

vectors:      WORD    0, 0, 0, 0, 0, div0
