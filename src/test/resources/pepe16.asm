; PEPE-16 test program: multiplies 6 by 7 with additions in a routine and writes the result to the
; output peripheral (at 8000H; the RAM is at 0000H-7FFFH) and its LEDs, then waits for interrupts: each INT0
; (from the push button) counts in R5 and shows the count on the peripheral.
PERIPHERAL  EQU     8000H
            PLACE   0
start:      MOV     SP, 7000H           ; system stack
            MOV     BTE, vectors          ; exception vectors
            MOV     R1, 6
            MOV     R2, 7
            CALL    multiply            ; R3 = R1 * R2
            MOV     R4, PERIPHERAL
            MOV     [R4], R3            ; the result goes to the output peripheral
            EI0
            EI
end:        JMP     end

multiply:   MOV     R3, 0
loop:       ADD     R3, R1
            SUB     R2, 1
            JNZ     loop
            RET

int0:       ADD     R5, 1               ; INT0 handler
            MOV     [R4], R5
            RFE

vectors:      WORD    int0
